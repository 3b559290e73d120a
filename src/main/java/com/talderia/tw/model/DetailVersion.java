package com.talderia.tw.model;

/**
 * The version (newest record time) a team's task list was last read at. Stored in the local
 * database, one row per teamId and task_id; also sent as is in version_list.
 */
public class DetailVersion {
	private long id;
	private long teamId;
	private long task_id;
	private int version;

	public DetailVersion() {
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
