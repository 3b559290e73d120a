/*
 * Reply bean carrying a list of teams next to the inherited err code.
 */
package com.talderia.tw.bean;

import java.util.List;

/**
 * Response wrapper whose team_list holds the teams. It is null when the reply carries none.
 */
public class TeamBean extends BaseBean {
	private List<Team> team_list;

	public List<Team> getTeam_list() {
		return team_list;
	}
}
