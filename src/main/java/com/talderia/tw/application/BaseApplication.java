/*
 * Process-wide holder of session state. onCreate stores the instance for the static getInstance
 * and sets up ServerHelper, the image loader and push; getInstance returns null before that. The
 * user, team and profile values set here take precedence over what ServerHelper stores.
 * clearAllActivity can finish only the activities that registered through addActivity, and an
 * activity should call deleteActivity when it goes away.
 */
package com.talderia.tw.application;

import android.app.Activity;
import android.app.Application;

import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.User;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.sqlite.SalesDbUpgradeListener;
import com.talderia.tw.utils.DataUtil;
import com.talderia.tw.utils.PushUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.UpdateHelper;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存当前用户、团队、任务模板，管理打开的Activity和数据库
 */
public class BaseApplication extends Application {

	private static final String DB_NAME = "tw.db";
	/** 数据库版本，升级时由SalesDbUpgradeListener处理 **/
	private static final int DB_VERSION = 3;

	private static BaseApplication instance;
	private static DbUtils dbUtils;
	private static List<Activity> activityList = new ArrayList<Activity>();

	private User user;
	private Team team;
	private UserInfo userInfo;
	private PushUtil pushUtil;
	private List<TaskContent> taskTemplates = new ArrayList<TaskContent>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ServerHelper.init();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		pushUtil = new PushUtil(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that two threads opening the database at once share one DbUtils. It is
	 * created lazily from instance, so it works only after onCreate.
	 */
	public static synchronized DbUtils getDBUtils() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(instance, DB_NAME, DB_VERSION, new SalesDbUpgradeListener());
		}
		return dbUtils;
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void deleteActivity(Activity activity) {
		activityList.remove(activity);
	}

	public static void clearAllActivity() {
		// Iterates over a copy, because an activity's finish may lead to deleteActivity changing
		// the list in the middle of the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Also drops any entries that finishing did not remove.
		activityList.clear();
	}

	public static void exit() {
		clearAllActivity();
	}

	/**
	 * The value set here, else the one ServerHelper stores (so what screens save there is seen).
	 * Not named getUser: ContextWrapper has a hidden getUser() that returns a UserHandle.
	 */
	public User getLoginUser() {
		return user != null ? user : ServerHelper.getUser();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Team getTeam() {
		return team != null ? team : ServerHelper.getTeam();
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public UserInfo getUserInfo() {
		return userInfo != null ? userInfo : ServerHelper.getUserInfo();
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public PushUtil getPushUtil() {
		return pushUtil;
	}

	public void updateClient(boolean showInfo) {
		new UpdateHelper().checkUpdate(this, showInfo);
	}

	public void setTaskTemplates(List<TaskContent> templates) {
		// Stored as given, without a copy. It must not be null, since getTaskContent iterates over
		// it.
		taskTemplates = templates;
	}

	/**
	 * Linear search where the first match wins. The templates set here are checked before
	 * DataUtil's list, so they take precedence over it for the same id.
	 */
	public TaskContent getTaskContent(long id) {
		for (TaskContent task : taskTemplates) {
			if (task.getId() == id) {
				return task;
			}
		}
		for (TaskContent task : DataUtil.getTask()) {
			if (task.getId() == id) {
				return task;
			}
		}
		return null;
	}
}
