/*
 * Callback contract for server requests; every method receives the caller's what value, so one
 * object can serve several requests.
 */
package com.talderia.tw.controller;

public interface IUiCallBack {
	void onSuccess(String retMsg, int what);

	void onRoutineError(int what);

	void onTokenError(int what);

	void onDataVerifyError(int what);

	void onServerError(int what);

	void onHttpError(int what);

	void onBusinessError(int what, int errCode);

}
