/*
 * Pairs a task id with one record's committed fields. The sender builds it with the setters and
 * the receiving screen reads it back.
 */
package com.talderia.tw.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One submitted record of a task, handed to the detail screen.
 */
public class TaskDetailData implements Serializable {
	private static final long serialVersionUID = 1L;

	private long taskId;
	/**
	 * The object serializes only if this list and its CommitFieldData elements are Serializable
	 * too.
	 */
	private List<CommitFieldData> commitFieldDataList;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public List<CommitFieldData> getCommitFieldDataList() {
		return commitFieldDataList;
	}

	public void setCommitFieldDataList(List<CommitFieldData> commitFieldDataList) {
		this.commitFieldDataList = commitFieldDataList;
	}
}
