/*
 * Read-only bean that TaskGridAdapter maps from task_id to num to set each tile's badge.
 */
package com.talderia.tw.model;

/**
 * Count of new records (or pending approvals) of one task.
 */
public class NewMsgNum {
	private long task_id;
	private int num;

	public long getTask_id() {
		return task_id;
	}

	public int getNum() {
		return num;
	}
}
