/*
 * Getter-only template bean. Because it is Serializable, it can be put into an Intent or a Bundle.
 */
package com.talderia.tw.bean;

import java.io.Serializable;

/**
 * One task template. id is the server's id and also the key of its row in the local database;
 * config_data is the TaskConfigData JSON, empty for the approval inbox; permission is a bit set
 * (bit 0 allows adding).
 */
public class TaskContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String config_data;
	private int permission;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getConfig_data() {
		return config_data;
	}

	/**
	 * Test bit 0 with (getPermission() & 1) != 0; for example, 3 allows adding and 2 does not.
	 */
	public int getPermission() {
		return permission;
	}
}
