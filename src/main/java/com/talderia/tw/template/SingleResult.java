/*
 * Result subclass that adds retMsg with a getter and setter, while code stays read-only.
 */
package com.talderia.tw.template;

/**
 * A Result that keeps the reply text in retMsg.
 */
public class SingleResult<T> extends Result {
	private String retMsg;

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
}
