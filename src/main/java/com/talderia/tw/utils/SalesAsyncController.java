/*
 * Runs an IAsyncTask through AsyncTask: before() on the UI thread, execute() with the first
 * HashMap on a worker thread, then after() with its Result back on the UI thread.
 */
package com.talderia.tw.utils;

import android.os.AsyncTask;

import com.talderia.tw.template.Result;
import com.talderia.tw.twinterface.IAsyncTask;

import java.util.HashMap;

/**
 * 异步类
 */
public class SalesAsyncController extends AsyncTask<HashMap, Integer, Result> {
    Logger log = Logger.getInstance();
    IAsyncTask asyncTask;

    public SalesAsyncController(IAsyncTask asyncTask){
        this.asyncTask = asyncTask;
    }

    @Override
    protected void onPreExecute() {
        if (asyncTask != null) {
            asyncTask.before();
        }
    }
    @Override
    protected Result doInBackground(HashMap... params) {
        Result result = null;
        // Only params[0] is used. Without a task or a first map the result stays null, and after()
        // receives null.
        if (asyncTask != null && params != null && params[0] != null) {
            result = asyncTask.execute(params[0]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (asyncTask != null) {
            asyncTask.after(result);
        }
    }
}
