/*
 * Reply bean for the account check, read through getResult.
 */
package com.talderia.tw.bean;

/**
 * Account check reply: result 0 means the account is free, 1 taken.
 */
public class UserExistRet extends BaseBean {
	private int result;

	public int getResult() {
		return result;
	}
}
