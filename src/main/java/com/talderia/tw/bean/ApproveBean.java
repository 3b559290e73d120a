/*
 * Extends BaseBean with a list of ApproveData entries, which stays null until it is set.
 */
package com.talderia.tw.bean;

import java.util.List;

public class ApproveBean extends BaseBean {

	private List<ApproveData> data_list;

	public List<ApproveData> getData_list() {
		return data_list;
	}

	public void setData_list(List<ApproveData> data_list) {
		this.data_list = data_list;
	}

	
	
}
