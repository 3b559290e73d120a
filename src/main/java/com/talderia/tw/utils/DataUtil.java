/*
 * Static helpers that store tasks and per-team version numbers in the application's shared DbUtils
 * database. Every method catches DbException, prints it and carries on, so callers get an empty
 * list, 0 or a partial write instead of an error. saveTask uses getExistTaskIds to decide which
 * stored tasks to drop and which to replace before it saves. Version records are kept at one per
 * key by deleting any match before each save: per team for contacts, and per team and task for
 * detail lists.
 */
package com.talderia.tw.utils;

import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.model.ContactVersion;
import com.talderia.tw.model.DetailVersion;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

	public DataUtil() {
	}

	// 从数据库获取taskId
	public static List<Long> getExistTaskIds() {
		DbUtils db = BaseApplication.getDBUtils();
		List<Long> existTaskIds = new ArrayList<>();
		try {
			// Selects only the id column. No rows or a null result gives an empty list, never
			// null.
			List<DbModel> dbModels = db.findDbModelAll(Selector .from(
					TaskContent.class).select("id"));
			if ((null == dbModels) || (0 == dbModels.size())) {
				return existTaskIds;
			}
			for (DbModel model : dbModels) {
				existTaskIds.add(model.getLong("id"));
			}
			return existTaskIds;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return existTaskIds;
	}

	// 删除数据库中不在allTaskId里的task，
	// 保存前先将数据库中与需要保存的task id相同的记录删除
	public static void saveTask(List<TaskContent> tasks, List<Long> allTaskId) {
		DbUtils db = BaseApplication.getDBUtils();
		// The snapshot is taken before any deletion, so the second loop below still sees ids
		// removed by the first.
		List<Long> existTaskIds = DataUtil.getExistTaskIds();
		// 删除要删除的task
		if (existTaskIds != null && allTaskId != null) {
			for (long exist : existTaskIds) {
				// If the stored ids are 1, 2 and 3 and allTaskId is [2, 3, 4], only task 1 is
				// deleted. A null allTaskId deletes nothing.
				if (!allTaskId.contains(exist)) {
					try {
						db.delete(TaskContent.class, WhereBuilder.b("id", "=",
								exist));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			for (TaskContent tc : tasks) {
				if (existTaskIds.contains(tc.getId())) {
					// The old row is removed first, so saving a task with the same id replaces it
					// rather than adding a second copy.
					db.delete(TaskContent.class,
							WhereBuilder.b("id", "=", tc.getId()));
				}
			}
			// Shares a try block with the deletes, so one failed delete skips saving the whole
			// list.
			db.saveAll(tasks);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 从数据库获取任务
	public static List<TaskContent> getTask() {
		DbUtils db = BaseApplication.getDBUtils();
		List<TaskContent> taskContents = new ArrayList<>();
		try {
			List<TaskContent> dbTaskContents = db.findAll(TaskContent.class);
			if (dbTaskContents != null) {
				taskContents.addAll(dbTaskContents);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return taskContents;

	}
	
	public static void saveDetailListVersion(long teamId, long taskId, int version) {
		DbUtils db = BaseApplication.getDBUtils();
		DetailVersion detailVersion = new DetailVersion(teamId, taskId, version);
		try {
			// Clears the old row for this team and task pair so that save leaves exactly one
			// version for it.
			db.delete(DetailVersion.class, 
					WhereBuilder.b("teamId", "=", teamId).and("task_id", "=", taskId));
			db.save(detailVersion);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static List<DetailVersion> getDetailListVersions() {
		DbUtils db = BaseApplication.getDBUtils();
		List<DetailVersion> versions = new ArrayList<>();
		
		try {
			// A missing table yields an empty list instead of a query on a table that does not
			// exist.
			if (db.tableIsExist(DetailVersion.class)) {
				List<DetailVersion> dbversions = db.findAll(DetailVersion.class);
				if (dbversions != null) {
					versions.addAll(dbversions);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return versions;
		
	}
	
	public static void saveContactVersion(long teamId, int version) {
		DbUtils db = BaseApplication.getDBUtils();
		ContactVersion contactVersion = new ContactVersion(teamId, version);
		try {
			db.delete(ContactVersion.class, 
					WhereBuilder.b("teamId", "=", teamId));
			db.save(contactVersion);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static int getContactVersion(long teamId) {
		DbUtils db = BaseApplication.getDBUtils();
		int version = 0;
		try {
			// Returns 0 when the table is missing, no row matches the team, or the lookup fails.
			if (db.tableIsExist(ContactVersion.class)) {
				ContactVersion contactVersion = 
					db.findFirst(ContactVersion.class, 
							WhereBuilder.b("teamId", "=", teamId));
				if (contactVersion != null) {
					version = contactVersion.getVersion();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return version;
	}

}
