/*
 * Collects a contact way and feedback text and posts them to the feedback endpoint taken from the
 * logged-in user's configuration. The commit button is the title bar's right button. A successful
 * reply shows a confirmation and closes the screen.
 */
package com.talderia.tw.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivLeft;
	private TextView tvTitle;
	private Button btnCommit;
	private EditText etContact;
	private EditText etContent;
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_feed_back);
		initView();
	}
	
	private void initView() {
				
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		btnCommit = (Button) findViewById(R.id.title_right_btn);
		etContact = (EditText) findViewById(R.id.contact);
		etContent = (EditText) findViewById(R.id.feedback_content);
		
		tvTitle.setText(R.string.feedback_title);
		ivLeft.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// The shared title layout's right button serves as the commit button here, so it is made
		// visible explicitly.
		btnCommit.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if (flag == ServerHelper.FLAG_FEED_BACK) {
			show("提交成功");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_right_btn:
				commitFeedBack();
				break;
		}
	}

	@Override
	protected void refresh(String... param) {
	}
	
	private void commitFeedBack(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
			// The contact is trimmed, while the feedback text is sent exactly as typed.
			dataMap.put("contact_way", etContact.getText().toString().trim());
			dataMap.put("feedback", etContent.getText().toString());
			// Without a cfg there is no endpoint, so the click does nothing.
			if(cfgIsNotNull()){
				post(ServerHelper.FLAG_FEED_BACK, getBaseApplication().getLoginUser().getCfg().getBusiness_feedback(), dataMap);
			}
		}
	}
