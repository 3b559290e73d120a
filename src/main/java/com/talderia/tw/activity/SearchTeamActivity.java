/*
 * Takes a team name or ID from a text field and opens SearchTeamActivity's result page with it,
 * while the title-bar back button closes the page.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;

/**
 * 功能: 查找团队页
 */
public class SearchTeamActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivLeft;
	private TextView tvTitle;
	private EditText etName;
	private Button btnNext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_search_team);
		initView();
	}

	private void initView() {
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		etName = (EditText) findViewById(R.id.team_name);
		btnNext = (Button) findViewById(R.id.commit);
		ivLeft.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		tvTitle.setText(R.string.search_team_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
			
		case R.id.commit:
			String name = etName.getText().toString().trim();
			// The text is trimmed first, so blank or whitespace-only input shows a hint and opens
			// nothing.
			if (TextUtils.isEmpty(name)) {
				show(R.string.search_team_name);
				return;
			} 
			Intent intent = new Intent(this, SearchTeamResultActivity.class);
			// The key "nameorid" must match the one SearchTeamResultActivity reads in onCreate.
			intent.putExtra("nameorid", name);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void refresh(String... params) {
	}

}
