/*
 * Lists the approval records of one task, given by the "taskId" extra, and opens
 * ApproveDetailActivity for a tapped record. The list is requested in onStart, so it reloads each
 * time the page becomes visible. The reply replaces the contents of data_list, the same list the
 * adapter was built on.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.ApproveListAdapter;
import com.talderia.tw.bean.ApproveBean;
import com.talderia.tw.bean.ApproveData;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能: 点赞任务列表界面
 */
public class TaskApproveListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private TextView tvTitle;
	private ImageView ivLeft;
	private ListView listView;
	private long taskId;
	private List<ApproveData> data_list;
	private ApproveListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_approve_detail_list);
		// -1 is used when no ID was passed, and both the title lookup in initView and the request
		// use this value.
		taskId = getIntent().getLongExtra("taskId", -1);
		// Created before initView because the adapter is constructed on this list; it is never
		// reassigned, only cleared and refilled.
		data_list = new ArrayList<ApproveData>();
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		requestDataList();
	}
	private void initView() {
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		listView = (ListView) findViewById(R.id.refresh_list_view);
		tvTitle.setText(getBaseApplication().getTaskContent(taskId).getTitle());
		adapter = new ApproveListAdapter(this, data_list);
		listView.setAdapter(adapter);
		ivLeft.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
    public void onSuccess(String data, int flag) {
    	super.onSuccess(data, flag);
    	if (flag == ServerHelper.FLAG_GET_APPROVE_DETAIL_LIST) {
    		ApproveBean detailBean = GsonUtil.Json2Obj(data, ApproveBean.class);
    		if (detailBean == null || detailBean.getData_list() == null) {
    			return;
    		}
    		// Clearing before addAll replaces the old rows instead of appending duplicates when
    		// onStart requests again.
    		data_list.clear();
    		data_list.addAll(detailBean.getData_list());
			adapter.notifyDataSetChanged();
    	}
    }
	
	private void requestDataList() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("tid", taskId);
		// Sends the task ID together with the current team's ID; the post is skipped when
		// cfgIsNotNull is false.
		dataMap.put("team_id", getBaseApplication().getTeam().getTeam_id());
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_GET_APPROVE_DETAIL_LIST, getBaseApplication().getLoginUser().getCfg().getBusiness_approve(), dataMap);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ApproveDetailActivity.class);
		// Passes the record at the tapped position; putExtra accepts it only because ApproveData
		// is Serializable or Parcelable.
		intent.putExtra("data", data_list.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		} 
	}

	@Override
	protected void refresh(String... params) {
	}
}
