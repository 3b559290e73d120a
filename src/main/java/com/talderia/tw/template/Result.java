/*
 * Base call result that holds an int code, read only through getCode.
 */
package com.talderia.tw.template;

/**
 * Outcome of a call. code reads 0 unless the reply carries one.
 */
public class Result {
	private int code;

	public int getCode() {
		return code;
	}
}
