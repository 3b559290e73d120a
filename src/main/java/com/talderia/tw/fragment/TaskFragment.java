/*
 * Lists the user's tasks in a pull-to-refresh list with a button to create one. The constructor
 * pairs mode with handler. Each view creation clears dataList, binds a new adapter, asks mode for
 * its cached tasks and posts a request carrying mode's existing ids and version. A reply is parsed
 * and passed to mode.setTasksData, and lists that reach handler replace or extend dataList. A row
 * tap opens that task's record list.
 */
package com.talderia.tw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.activity.CreateTaskActivity;
import com.talderia.tw.activity.TaskDetailListActivity;
import com.talderia.tw.adapter.TaskListAdapter;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.TaskList;
import com.talderia.tw.model.TaskFragmentMode;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView ivLeftButton;
	private TextView tvTitle;
	private Button btnRight;
	private RefreshListView listView;
	private TaskListAdapter adapter;
	private TaskFragmentMode mode;
	private List<TaskContent> dataList = new ArrayList<TaskContent>();

	/**
	 * A null obj is ignored. An empty list under TASK_NEW_DATA leaves dataList empty, while under
	 * any other code it changes nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// TASK_NEW_DATA: replace the list instead of appending
				if (msg.what == TaskFragmentMode.TASK_NEW_DATA) {
					dataList.clear();
				}
				@SuppressWarnings("unchecked")
				List<TaskContent> data = (List<TaskContent>) msg.obj;
				if (data.size() != 0) {
					dataList.addAll(data);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * mode is created once per fragment and lives across view recreations, always paired with this
	 * handler.
	 */
	public TaskFragment() {
		mode = new TaskFragmentMode(handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View convertView = inflater.inflate(R.layout.fgt_task, null);
		initView(convertView);
		return convertView;
	}

	private void initView(View convertView) {
		ivLeftButton = (ImageView) convertView.findViewById(R.id.title_left_btn);
		tvTitle = (TextView) convertView.findViewById(R.id.title_center_tv);
		btnRight = (Button) convertView.findViewById(R.id.title_right_btn);
		listView = (RefreshListView) convertView.findViewById(R.id.refresh_list_view);

		ivLeftButton.setImageResource(R.drawable.task_search);
		tvTitle.setText(R.string.task_title);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_add);
		ivLeftButton.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		// The adapter is bound to dataList, and handler only mutates that list. A recreated view
		// starts it anew, as mode sends its cached tasks again.
		dataList.clear();
		// The logged-in user's uin is given to the adapter along with the rows.
		adapter = new TaskListAdapter(context, dataList, getBaseApplication().getLoginUser().getUin());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mode.getTasksData();
		requestTasksData();
	}
	
	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_GET_TASKS) {
			TaskList list = GsonUtil.Json2Obj(data, TaskList.class);
			if (list != null) {
				mode.setTasksData(list);
			}
		}
	}
	
	@Override
	protected void refresh(String...param) {
		
	}

	private void requestTasksData() {
		// exist and ver both come from mode, so the request describes what mode already holds.
		List<Long> exist = mode.getExistTaskIds();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uin", getBaseApplication().getLoginUser().getUin());
		data.put("type", 1);
		data.put("exist", exist);
		data.put("ver", mode.getVersion());
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_GET_TASKS, getBaseApplication().getLoginUser().getCfg().getBusiness_tlist(), data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// The left search button is wired to this listener but its tap does nothing here.
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent(context, CreateTaskActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With one header row, tapping position 3 opens dataList index 2.
		Intent intent = new Intent(context, TaskDetailListActivity.class);
		// position counts the refresh header row first; the tapped template's records open, as
		// from the grid.
		intent.putExtra("taskId", dataList.get(position - listView.getHeaderViewsCount()).getId());
		startActivity(intent);
	}
}
