/*
 * Persisted bean. The private no-argument constructor serves the database, and the public one
 * serves new rows, whose id stays 0 until stored.
 */
package com.talderia.tw.model;

/**
 * The contact list version last read for a team. Stored in the local database, one row per
 * teamId.
 */
public class ContactVersion {
	private long id;
	private long teamId;
	private int version;

	/** For the local database, which fills the fields itself. */
	private ContactVersion() {
	}

	public ContactVersion(long teamId, int version) {
		this.teamId = teamId;
		this.version = version;
	}

	public int getVersion() {
		return version;
	}
}
