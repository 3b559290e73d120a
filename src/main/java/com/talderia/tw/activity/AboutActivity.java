/*
 * Shows the installed version name and handles taps on the back button and four rows: an update
 * check handed to the application, a plain-text share chooser, the terms screen and a confirm
 * dialog before calling the hotline. All five views share this activity as their click listener,
 * and onClick picks the action by view id. A new row therefore needs both a listener in initView
 * and a case in that switch.
 */
package com.talderia.tw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;

/**
 * 关于
 * 
 * @class: AboutActivity.java
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivLeft; 

	private TextView tvTitle;
	
	private TextView tvVersion;
	
	private View checkUpdateLayout;
	
	private TextView tvNewestVersion; 
	
	private View shareLayout;
	
	private View termsOfServiceLayout;
	
	private View hotLineLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_about);
		initView();
	}

	private void initView() {
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		tvVersion = (TextView) findViewById(R.id.version);
		checkUpdateLayout = findViewById(R.id.check_update_layout);
		tvNewestVersion = (TextView) findViewById(R.id.check_update_now_version); 
		shareLayout = findViewById(R.id.share_layout);
		termsOfServiceLayout = findViewById(R.id.terms_of_service_layout);
		hotLineLayout = findViewById(R.id.hot_line_layout);
		
		tvTitle.setText(R.string.about_title);

		// Looks up this app's own package. If the lookup fails, pinfo stays null and the version
		// view keeps whatever text the layout gives it.
		PackageManager pm = getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pinfo != null) {
			tvVersion.setText(pinfo.versionName);
		}
		
		ivLeft.setOnClickListener(this); 
		checkUpdateLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		termsOfServiceLayout.setOnClickListener(this);
		hotLineLayout.setOnClickListener(this);
	}

	/**
	 * BaseActivity.onResume calls refresh on every resume; this screen has nothing to reload.
	 */
	@Override
	protected void refresh(String... params) {

	}

	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update_layout:
			// Shows the toast first, then hands the update check to the application object.
			show("检查升级中...");
			BaseApplication.getInstance().updateClient(true);
			break;
		case R.id.share_layout:
			share();
			break;
		case R.id.terms_of_service_layout:
			startActivity(new Intent(this, ProtocolActivity.class));
			break;
		case R.id.hot_line_layout:
			showCallDialog("000-00000000");
			break;
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, "示例应用官网：http://www.app.example/");
		// The share intent is wrapped in a chooser titled with this activity's title, so the user
		// picks the target app each time.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	/**
	 * 拨打电话
	 * 
	 * @param phone
	 *            电话号码
	 */
	protected void showCallDialog(final String phone) {
		// context is the BaseActivity field that points at this activity, so the dialog and the
		// call intent both use it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否拨打服务热线 " + phone);
		// The negative button is the one labelled to dial and the positive one cancels.
		// ACTION_CALL places the call straight away instead of opening the dialer with the number
		// filled in.
		builder.setNegativeButton("拨打", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
