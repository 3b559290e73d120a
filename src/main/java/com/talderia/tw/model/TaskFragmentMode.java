/*
 * Supplies task lists to a Handler. setTasksData saves fresh data through DataUtil, records its
 * version in shared preferences, reloads the list and posts it as TASK_NEW_DATA. getTasksData
 * posts the cached list as TASK_OLD_DATA, loading it from DataUtil only on first use. Both paths
 * share the taskList field, and no message is sent if the handler is null.
 */
package com.talderia.tw.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.TaskList;
import com.talderia.tw.utils.DataUtil;

import java.util.List;

public class TaskFragmentMode {
	public static final int TASK_NEW_DATA = 1;
	public static final int TASK_OLD_DATA = 2;
	
	private int currentPage = 0;
	private static final int PAGE_SIZE = 20;
	private Handler handler;
	private List<TaskContent> taskList;
	
	public TaskFragmentMode(Handler handler) {
		this.handler = handler;
	}
	
	public List<Long> getExistTaskIds() {
		return DataUtil.getExistTaskIds();
	}
	
	public void setTasksData(TaskList data) {
		if (data != null) {
			// Writes the version only when it differs from the stored one. The stored version
			// reads as 0 when none was saved.
			if (data.getVer() != getVersion()) {
				saveVersion(data.getVer());
			}
			DataUtil.saveTask(data.getTdata(), data.getFull_list());
			taskList = DataUtil.getTask();
			sendMsg(TASK_NEW_DATA, 0, taskList);
		}
	}
	
	public void saveVersion(long ver) {
		SharedPreferences mSharedPreferences= BaseApplication.getInstance().getSharedPreferences("base64", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=mSharedPreferences.edit();
		editor.putLong("TW_TASK_VERSION", ver);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
	public long getVersion() {
		return BaseApplication.getInstance().getSharedPreferences("base64", Activity.MODE_PRIVATE).getLong("TW_TASK_VERSION", 0);
	}
	
	public void getTasksData() {
		if (taskList == null) {
			taskList = DataUtil.getTask();
		}
		sendMsg(TASK_OLD_DATA, 0, taskList);
	}
	
	protected void sendMsg(int what, int arg1, Object content) {
		if (handler != null) {
			Message message = new Message();
			message.what = what;
			message.arg1 = arg1;
			message.obj = content;
			handler.sendMessage(message);
		}
	}
}
