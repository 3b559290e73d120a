/*
 * Serializable record that pairs a task_id and a row_id with a list of CommitFieldData entries.
 * The getters and setters only store and return the values, with no copying or checks, so callers
 * share the same list instance.
 */
package com.talderia.tw.bean;

import java.io.Serializable;
import java.util.List;

public class ApproveData  implements Serializable{
	private static final long serialVersionUID = 1L;

	private long task_id;
	private int row_id;
	private List<CommitFieldData> commit_datalist;
	
	public long getTask_id() {
		return task_id;
	}
	public void setTask_id(long task_id) {
		this.task_id = task_id;
	}
	public int getRow_id() {
		return row_id;
	}
	public void setRow_id(int row_id) {
		this.row_id = row_id;
	}
	public List<CommitFieldData> getCommit_datalist() {
		return commit_datalist;
	}
	public void setCommit_datalist(List<CommitFieldData> commit_datalist) {
		this.commit_datalist = commit_datalist;
	}
	
	
}
