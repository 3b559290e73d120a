/*
 * Holds an account and password plus two flags for saving them, which are boxed Booleans and may
 * be null.
 */
package com.talderia.tw.model;

public class LoginConfig {
	public String strAcc;
	public String strPasswd;
	public Boolean blSaveUser;
	public Boolean blSavePasswd;
}
