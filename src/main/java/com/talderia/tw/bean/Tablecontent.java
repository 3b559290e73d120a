/*
 * Getter-only bean for one table row with a key and a display name.
 */
package com.talderia.tw.bean;

/**
 * One row of a table: its key and the name shown for it.
 */
public class Tablecontent {
	private long key;
	private String name;

	public long getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
