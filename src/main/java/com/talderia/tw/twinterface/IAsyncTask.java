/*
 * Task contract in which execute returns the Result that after accepts, and before is a setup
 * hook.
 */
package com.talderia.tw.twinterface;

import com.talderia.tw.template.Result;

import java.util.HashMap;

public interface IAsyncTask {
	public void before();
	public Result execute(HashMap param);
	public void after(Result result);
}
