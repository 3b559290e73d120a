/*
 * Collects a team name, size, profession and phone number, then posts them to the create-team URL
 * from the login user's cfg. The FLAG_CREATE_TEAM reply is parsed into a Team, which is passed as
 * the "team" extra to CreateTeamSuccessActivity before this screen finishes. The phone field is
 * prefilled from the stored user info when a number exists. Both spinners are filled from
 * string-array resources.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.Team;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建团队
 */
public class CreateTeamActivity extends BaseActivity implements View.OnClickListener{

	
	private ImageView ivBack;
	private TextView tvTitle;
	private EditText etTeamName;
	private Spinner spTeamSize;
	private Spinner spBusiness;
	private EditText etPhone;
	private Button btCommit;
	
	String[] teamSizeStrings = new String[]{"20", "50", "200", "500"};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_create_team);
		
		initView();
	}
	
	private void initView(){
		ivBack = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		etTeamName = (EditText) findViewById(R.id.team_name);
		spTeamSize = (Spinner) findViewById(R.id.sp_team_size);
		spBusiness = (Spinner) findViewById(R.id.sp_choose_business);
		etPhone = (EditText) findViewById(R.id.phone_number);
		btCommit = (Button) findViewById(R.id.commit);
		
		tvTitle.setText(R.string.team_choose_create_team);
		
		ivBack.setOnClickListener(this);
		btCommit.setOnClickListener(this);
		
		// The field is prefilled only when user info exists and its phone number is non-empty;
		// otherwise the layout's default stays.
		if(getBaseApplication().getUserInfo() != null && !TextUtils.isEmpty(getBaseApplication().getUserInfo().getCell_phone())){
			etPhone.setText(getBaseApplication().getUserInfo().getCell_phone());
		}
		
		ArrayAdapter<String> teamSizeAdapter = new ArrayAdapter<String>(context, R.layout.create_team_spinner_item, getResources().getStringArray(R.array.team_size_item));
		ArrayAdapter<String> businessAdapter = new ArrayAdapter<String>(context, R.layout.create_team_spinner_item, getResources().getStringArray(R.array.business_item));
		
		spTeamSize.setAdapter(teamSizeAdapter);
		spBusiness.setAdapter(businessAdapter);
	}

	@Override
	protected void refresh(String... str) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.commit:
			commit();
			break;
		}
	}
	
	@Override
	public void onSuccess(String json, int flag) {
		super.onSuccess(json, flag);
		if(flag == ServerHelper.FLAG_CREATE_TEAM){
			Team team = GsonUtil.Json2Obj(json, Team.class);
			
			Intent intent = new Intent(CreateTeamActivity.this, CreateTeamSuccessActivity.class);
			// Passing a Team through putExtra compiles only because Team is Serializable or
			// Parcelable.
			intent.putExtra("team", team);
			startActivity(intent);
			
			finish();
		}
	}

	/**
	 * The name is checked before the phone, so only the first missing field is reported. Both are
	 * trimmed, so input of only spaces counts as empty. The spinner values are sent as the
	 * selected label text.
	 */
	private void commit(){
		String teamNameString = etTeamName.getText().toString().trim();
		String teamSize = spTeamSize.getSelectedItem().toString();
		String businessString = spBusiness.getSelectedItem().toString();
		String phoneString = etPhone.getText().toString().trim();
		
		if(TextUtils.isEmpty(teamNameString)){
			show("请输入团队名称");
		}else if(TextUtils.isEmpty(phoneString)){
			show("请输入手机号码");
		}else{
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("team_name", teamNameString);
			dataMap.put("team_size", teamSize);
			dataMap.put("profession", businessString);
			dataMap.put("team_phone", phoneString);
			// The request is posted only when cfgIsNotNull returns true; otherwise the entered
			// data is dropped.
			if(cfgIsNotNull()){
				post(ServerHelper.FLAG_CREATE_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_createteam(), dataMap);
			}
		}
	}
}
