/*
 * Shows the teams matching a name or ID passed in the "nameorid" extra, and lets the user request
 * to join one. Both the search and the join are posted to addresses taken from the logged-in
 * user's configuration. Replies return through onSuccess and onBusinessError, told apart by their
 * ServerHelper flags. The search runs once in onCreate, and the list adapter is created on the
 * first successful reply.
 */
package com.talderia.tw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.SearchTeamResultAdapter;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.TeamBean;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能: 查找团队列表页
 */
public class SearchTeamResultActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivLeft;
	private TextView tvTitle;
	private ListView lvTeamList;
	private List<Team> teamList;
	private SearchTeamResultAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_search_team_result);
		initView();
		String nameOrId = getIntent().getStringExtra("nameorid");
		// An empty or missing extra leaves the list empty and sends no request.
		if (!TextUtils.isEmpty(nameOrId)) {
			searchTeam(nameOrId);
		}
	}

	private void initView() {
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		lvTeamList = (ListView) findViewById(R.id.new_team_list);
		ivLeft.setOnClickListener(this);
		tvTitle.setText(R.string.search_team_result_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
			
		default:
			break;
		}
	}

	private void searchTeam(String name) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("nameorid", name);
		// When cfgIsNotNull is false the request is skipped with no message, so the list stays
		// empty; joinTeam behaves the same way.
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_SEARCH_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_searchteam(), dataMap);
		}
	}
	
	//点击"加入"按钮
	public void joinTeam(long teamId) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("team_id", teamId);
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_JOIN_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_jointeam(), dataMap);
		}
	}

	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_SEARCH_TEAM) {
			TeamBean teamBean = GsonUtil.Json2Obj(data, TeamBean.class);
			// A reply that fails to parse or has no team list is ignored, and the current list is
			// left as it is.
			if (teamBean == null || teamBean.getTeam_list() == null) {
				return;
			}
			teamList = teamBean.getTeam_list();
			if (teamList != null) {
				// The adapter is built only on the first result and attached to the list view;
				// later results only notify it.
				if (adapter == null) {
					adapter = new SearchTeamResultAdapter(this, teamList);
					lvTeamList.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		} else if (flag == ServerHelper.FLAG_JOIN_TEAM) {
			show(R.string.search_team_result_join_team_success);
		}
	}

	@Override
	public void onBusinessError(int flag, int errno) {
		super.onBusinessError(flag, errno);
		if(flag == ServerHelper.FLAG_JOIN_TEAM){
			// Only these two join error codes get a message here; search errors are left to the
			// base class.
			if (errno == 1001) {
				show("已加入该团队");
			}else if (errno == 1002) {
				show("已申请过，请等待审核");
				
			}
		}
	}

	@Override
	protected void refresh(String... params) {
	}

}
