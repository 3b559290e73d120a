/*
 * Serializable configuration that holds a list of TaskField entries and four int arrays named for
 * detail, add, list digest and approve orders. Each field is null until its setter runs.
 */
package com.talderia.tw.bean;

import java.io.Serializable;
import java.util.List;

public class TaskConfigData implements Serializable{
	private static final long serialVersionUID = 1L;

	private List<TaskField> fieldlist;
	/**
	 * The arrays are stored and handed back as the same array objects, not copies. Writing into an
	 * array returned by a getter therefore changes this object's state.
	 */
	private int[] detailorder;
	private int[] addorder;
	private int[] listdigestorder;
	private int[] approveorder;
	public List<TaskField> getFieldlist() {
		return fieldlist;
	}
	public void setFieldlist(List<TaskField> fieldlist) {
		this.fieldlist = fieldlist;
	}
	public int[] getDetailorder() {
		return detailorder;
	}
	public void setDetailorder(int[] detailorder) {
		this.detailorder = detailorder;
	}
	public int[] getAddorder() {
		return addorder;
	}
	public void setAddorder(int[] addorder) {
		this.addorder = addorder;
	}
	public int[] getListdigestorder() {
		return listdigestorder;
	}
	public void setListdigestorder(int[] listdigestorder) {
		this.listdigestorder = listdigestorder;
	}
	public int[] getApproveorder() {
		return approveorder;
	}
	public void setApproveorder(int[] approveorder) {
		this.approveorder = approveorder;
	}
}
