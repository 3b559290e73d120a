/*
 * Fixed result codes, each carrying the integer that getCode returns; for example, NO_DATA gives
 * 2.
 */
package com.talderia.tw.template;

public enum Code {

	/** 操作成功 **/
	SUCCESS(1),
	/** 操作失败 **/
	ERROR(0),
	/** 无数据返回 **/
	NO_DATA(2),
	/** 参数异常 **/
	EX_PARAM(3);
	
	private int code;

	private Code(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
