/*
 * Lists the teams the logged-in user has joined and lets the user enter one, create or search for
 * a team, or log out. getMyTeam fetches the list on each refresh, and onSuccess rebuilds the
 * ListView from the reply. loginTeam posts a team id. Its FLAG_LOGIN_TEAM reply saves the team,
 * resumes push with the user's uin as alias and the team id as tag, then opens
 * HomeFragmentActivity and finishes. Both requests are sent only when cfgIsNotNull passes, and the
 * flag given to post is what onSuccess uses to tell the replies apart.
 */
package com.talderia.tw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talderia.tw.R;
import com.talderia.tw.adapter.ChooseTeamAdapter;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.TeamBean;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.PushUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseTeamActivity extends BaseActivity implements View.OnClickListener {
	
	ListView newTeamList;
	ChooseTeamAdapter adapter;
	List<Team> teamList;
	
	/**
	 * Two back presses less than this many milliseconds apart exit the app. touchTime starts at 0,
	 * so the first press always only shows the toast.
	 */
	private long waitTime = 1000;
	private long touchTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_choose_team);
		
		initView();
	}
	
	private void initView(){
		newTeamList = (ListView) findViewById(R.id.new_team_list);
		
		findViewById(R.id.create_team).setOnClickListener(this);
		findViewById(R.id.search_team).setOnClickListener(this);
		findViewById(R.id.title_right_btn).setOnClickListener(this);
	}
	
	private void getMyTeam(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if(cfgIsNotNull()){
			// The parameter map is empty; the URL comes from the login user's cfg.
			post(ServerHelper.FLAG_GET_JOINED_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_getjoinedteam(), dataMap);
		}
	}
	
	public void loginTeam(long teamid){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("team_id", teamid);
		if(cfgIsNotNull()){
			post(ServerHelper.FLAG_LOGIN_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_loginteam(), dataMap);
		}
	}
	
	@Override
	public void onSuccess(String json, int flag) {
		super.onSuccess(json, flag);
		if(flag == ServerHelper.FLAG_GET_JOINED_TEAM){
			//获取我的团队列表
			TeamBean teamBean = GsonUtil.Json2Obj(json, TeamBean.class);
			// A null bean or a null list leaves the current adapter and list untouched.
			if(teamBean != null && teamBean.getTeam_list() != null){
				teamList = teamBean.getTeam_list();
				// A new adapter is built for every reply rather than refilling the old one.
				adapter = new ChooseTeamAdapter(ChooseTeamActivity.this, teamList);
				newTeamList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}else if(flag == ServerHelper.FLAG_LOGIN_TEAM){
			//登录团队
			Team t = GsonUtil.Json2Obj(json, Team.class);
			// The team is saved only when the reply has a nonzero id and a non-empty name;
			// otherwise nothing is saved, yet the push setup below still runs and reads
			// getBaseApplication().getTeam().
			if(t.getTeam_id() != 0 && !TextUtils.isEmpty(t.getTeam_name())){
				ServerHelper.saveTeam(t);
			}
			
			PushUtil pushUtil = getBaseApplication().getPushUtil();
			pushUtil.resumePush();
			String alias = String.valueOf(getBaseApplication().getLoginUser().getUin());
			Set<String> tags = new HashSet<String>();
			// The tag set holds one entry, the team id as text; for example, team 42 gives {"42"}.
			tags.add(String.valueOf(getBaseApplication().getTeam().getTeam_id()));
			pushUtil.setAliasAndTags(alias, tags);
			
			Intent intent = new Intent(ChooseTeamActivity.this, HomeFragmentActivity.class);
			startActivity(intent);
			
			// Finishing removes this screen from the back stack, so back from the home screen does
			// not return here.
			finish();
		}
	}
	
	@Override
	public void onBusinessError(int flag, int errCode) {
		super.onBusinessError(flag, errCode);
		// Only a team-login request that fails with code 1001 gets this extra message, shown after
		// the base handling.
		if(flag == ServerHelper.FLAG_LOGIN_TEAM && errCode == 1001){
			show("未加入该团队");
		}
	}

	@Override
	protected void refresh(String... str) {
		// Asked on every resume, so a team joined from search or created is listed on return.
		getMyTeam();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_team:
			
			Intent intent = new Intent(ChooseTeamActivity.this, CreateTeamActivity.class);
			startActivity(intent);
			
			break;
		case R.id.search_team:
			Intent searchIntent = new Intent(ChooseTeamActivity.this, SearchTeamActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.title_right_btn:
			doLogout();
			break;
		}
	}
	
	private void doLogout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您确定要退出吗？");
		builder.setTitle("提示！");
		// The negative button carries the exit label and runs realLogout; the positive button only
		// dismisses the dialog.
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				realLogout();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void realLogout(){
		logout();
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Presses at 5000 ms and 5600 ms are 600 ms apart, below waitTime, so the second press
		// exits. Returning true consumes the key either way, so back never simply closes this
		// screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(context, getString(R.string.more_click_will_quit), Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				BaseApplication.exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
