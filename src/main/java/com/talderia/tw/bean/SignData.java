/*
 * Holder of three int values, sign_type, sign_data and sign_time, each zero until set. Unlike
 * ApproveData or CommitFieldData, it does not implement Serializable.
 */
package com.talderia.tw.bean;

public class SignData {
	private int sign_type;
	private int sign_data;
	private int sign_time;
	
	public int getSign_type() {
		return sign_type;
	}
	public void setSign_type(int sign_type) {
		this.sign_type = sign_type;
	}
	public int getSign_data() {
		return sign_data;
	}
	public void setSign_data(int sign_data) {
		this.sign_data = sign_data;
	}
	public int getSign_time() {
		return sign_time;
	}
	public void setSign_time(int sign_time) {
		this.sign_time = sign_time;
	}
	
	
}
