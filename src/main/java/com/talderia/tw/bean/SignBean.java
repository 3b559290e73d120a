/*
 * Extends BaseBean with a list of SignData entries, which is null until setSign_list is called.
 */
package com.talderia.tw.bean;

import java.util.List;

public class SignBean extends BaseBean {
	private List<SignData> sign_list;

	public List<SignData> getSign_list() {
		return sign_list;
	}

	public void setSign_list(List<SignData> sign_list) {
		this.sign_list = sign_list;
	}
}
