/*
 * Serializable, getter-only team bean. team_id is compared by value wherever the current team is
 * marked.
 */
package com.talderia.tw.bean;

import java.io.Serializable;

/**
 * One team. team_id reads 0 and team_name null while no team is set.
 */
public class Team implements Serializable {
	private static final long serialVersionUID = 1L;

	private long team_id;
	private String team_name;

	public long getTeam_id() {
		return team_id;
	}

	public String getTeam_name() {
		return team_name;
	}
}
