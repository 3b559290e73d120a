/*
 * Reply bean for one page of records. page_index says which page it is, and the inherited err
 * gives the status.
 */
package com.talderia.tw.bean;

import java.util.List;

/**
 * One page of a task's records, newest first, each given as its field list. version is the time
 * of the newest record. data_list is null when the reply carries none.
 */
public class TaskDetailList extends BaseBean {
	private int version;
	private int page_index;
	private List<List<CommitFieldData>> data_list;

	public int getVersion() {
		return version;
	}

	public int getPage_index() {
		return page_index;
	}

	public List<List<CommitFieldData>> getData_list() {
		return data_list;
	}
}
