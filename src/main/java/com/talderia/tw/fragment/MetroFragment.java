/*
 * Shows the team's task templates as a grid with per-template unread counts. onCreateView builds
 * mode around handler and posts a template request carrying mode's existing ids and version. A
 * successful reply goes to mode.setTasksData, and on a failed one mode.getTasksData is asked for
 * the stored templates. Lists reaching handler replace dataList, rebuild the adapter and trigger a
 * count request, whose reply sets counts on the adapter. While resumed, a push broadcast also asks
 * for counts again. A tap clears that template's count and opens a screen chosen by the template's
 * fields.
 */
package com.talderia.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talderia.tw.R;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.activity.TaskApproveListActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.adapter.TaskGridAdapter;
import com.talderia.tw.bean.NewMsgNumBean;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.bean.TaskList;
import com.talderia.tw.model.DetailVersion;
import com.talderia.tw.model.TaskFragmentMode;
import com.talderia.tw.utils.DataUtil;
import com.talderia.tw.utils.DateUtil;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetroFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private TaskFragmentMode mode;
	private TaskGridAdapter adapter;
	/**
	 * Templates in grid order; handler fills it, and the count request and taps read it.
	 */
	private List<TaskContent> dataList = new ArrayList<TaskContent>();

	/**
	 * A list replaces dataList and is stored in the application as templates; a non-empty one gets a
	 * fresh adapter. A null obj is ignored, and so is any list once the fragment has left its
	 * activity (a turned screen has a new fragment, which asks again).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && isAdded()) {
				dataList.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				@SuppressWarnings("unchecked")
				List<TaskContent> data = (List<TaskContent>) msg.obj;
				getBaseApplication().setTaskTemplates(data);
				if (data != null && data.size() != 0) {
					dataList.addAll(data);
					adapter = new TaskGridAdapter(context, dataList);
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					requestNewMsgNum();
				}
			}
		}
	};

	/**
	 * Registered only between onResume and onPause, so a push arriving while paused triggers no
	 * count request.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestNewMsgNum();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View convertView = inflater.inflate(R.layout.fgt_metro, null);
		initView(convertView);
		// Kept when the view is rebuilt for the same fragment instance, so mode stays paired with
		// this handler.
		if (mode == null) {
			mode = new TaskFragmentMode(handler);
		}
		// Runs on every view creation, not once per fragment.
		requestTasksData();
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerMyBroadcastReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterMyBroadcastReceiver();
	}

	private void initView(View convertView) {
		gridView = (GridView) convertView.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
	}

	private void requestTasksData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uin", getBaseApplication().getLoginUser().getUin());
		data.put("type", 1);
		data.put("exist", mode.getExistTaskIds());
		data.put("ver", mode.getVersion());
		data.put("team_id", getBaseApplication().getTeam().getTeam_id());
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_GET_TASKS, getBaseApplication().getLoginUser().getCfg()
					.getBusiness_tlist(), data);
		}
	}

	private void requestNewMsgNum() {
		// One entry per template that has config data, holding that template's stored
		// DetailVersion or a new one.
		List<DetailVersion> commitDetailVersion = new ArrayList<DetailVersion>();
		List<DetailVersion> dbDetailVersion = DataUtil.getDetailListVersions();
		// Stays 0 when every template has config data; with several templates lacking it, the last
		// one in dataList wins.
		long taskApproveId = 0;
		if (dataList != null && dataList.size() != 0) {
			for (TaskContent taskContent : dataList) {
				// A template without config data supplies approve_id instead of a version entry.
				if (taskContent != null
						&& TextUtils.isEmpty(taskContent.getConfig_data())) {
					taskApproveId = taskContent.getId();
				} else {
					DetailVersion toAddDetailVersion = null;
					// 遍历清单的所有任务，并从列表中取出
					if (dbDetailVersion != null && dbDetailVersion.size() != 0) {
						for (DetailVersion detailVersion : dbDetailVersion) {
							if (detailVersion.getTaskId() == taskContent
									.getId()) {
								toAddDetailVersion = detailVersion;
								break;
							}
						}
					}
					// A template with no stored entry is sent as this team, its id and 0; for
					// example, template 7 with nothing saved becomes (team, 7, 0).
					if (toAddDetailVersion == null) {
						toAddDetailVersion = new DetailVersion(
								getBaseApplication().getTeam().getTeam_id(),
								taskContent.getId(), 0);
					}
					commitDetailVersion.add(toAddDetailVersion);
				}
			}
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("team_id", getBaseApplication().getTeam().getTeam_id());
		dataMap.put("version_list", commitDetailVersion);
		dataMap.put("approve_id", taskApproveId);
		if (cfgIsNotNull()) {
			postWithOutDialog(ServerHelper.FLAG_GET_NEW_TASK_NUM, getBaseApplication()
					.getLoginUser().getCfg().getBusiness_getnewmsgnum(), dataMap);
		}
	}

	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_GET_TASKS) {
			TaskList list = GsonUtil.Json2Obj(data, TaskList.class);
			if (list != null) {
				mode.setTasksData(list);
			}
		} else if (flag == ServerHelper.FLAG_GET_NEW_TASK_NUM) {
			NewMsgNumBean newMsgNumBean = GsonUtil.Json2Obj(data,
					NewMsgNumBean.class);
			if (newMsgNumBean != null && newMsgNumBean.getNew_msglist() != null) {
				// Counts that arrive before any adapter exists are dropped; the next template list
				// asks again.
				if (adapter != null) {
					adapter.setNewMsgNum(newMsgNumBean.getNew_msglist());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onHttpError(int flag) {
		super.onHttpError(flag);
		// On a failed template request, the grid is fed from the stored templates instead; a
		// failed count request leaves the grid as it is.
		if (flag == ServerHelper.FLAG_GET_TASKS && mode != null) {
			mode.getTasksData();
		}
	}

	@Override
	protected void refresh(String... param) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores a tap on a position the current list no longer holds.
		if (dataList == null || dataList.size() == 0) {
			return;
		} else if (position >= dataList.size()) {
			return;
		}
		long taskId = dataList.get(position).getId();
		if (adapter != null) {
			// The badge is cleared before tc is looked up, so it is cleared even when tc is null
			// and nothing opens.
			adapter.clearNewMsgNum(taskId);
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(context, TaskDetailListActivity.class);
		// Details come from the application's stored templates, which handler sets from each list
		// it receives.
		TaskContent tc = getBaseApplication().getTaskContent(taskId);
		if (tc != null) {
			String templateJsonString = tc.getConfig_data();
			TaskConfigData templateData = GsonUtil.Json2Obj(
					templateJsonString, TaskConfigData.class);
			if (templateData != null) {
				// Scans for the first field of type 23. Finding one records the current UTC time
				// as this template's detail-list version and switches to NewSubmitActivity. With
				// no such field, TaskDetailListActivity stays.
				for (TaskField fieldData : templateData.getFieldlist()) {
					if (fieldData.getType() == 23) {
						DataUtil.saveDetailListVersion(getBaseApplication().getTeam()
								.getTeam_id(), taskId, DateUtil
								.LocalCalendarToUtcTime(Calendar.getInstance()));
						intent = new Intent(context, NewSubmitActivity.class);
						break;
					}
				}
			} else {
				// A config that does not parse opens the approval list instead.
				intent = new Intent(context, TaskApproveListActivity.class);
			}

			intent.putExtra("taskId", taskId);
			startActivity(intent);
		}
	}

	private void registerMyBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.talderia.tw.metrofragment.push");
		// Registered on context, and unregisterMyBroadcastReceiver unregisters from that same
		// context.
		context.registerReceiver(receiver, myIntentFilter);
	}

	private void unregisterMyBroadcastReceiver() {
		context.unregisterReceiver(receiver);
	}
}
