/*
 * Persisted bean like ContactVersion, but keyed by task as well. The field is named task_id while
 * the constructor and getter say taskId, and new rows leave id at 0.
 */
package com.talderia.tw.model;

/**
 * The version (newest record time) up to which a task's records were last read in a team. Stored
 * in the local database, one row per teamId and task_id; also sent as is in version_list.
 */
public class DetailVersion {
	private long id;
	private long teamId;
	private long task_id;
	private int version;

	/** For the local database, which fills the fields itself. */
	private DetailVersion() {
	}

	public DetailVersion(long teamId, long taskId, int version) {
		this.teamId = teamId;
		this.task_id = taskId;
		this.version = version;
	}

	public long getTaskId() {
		return task_id;
	}
}
