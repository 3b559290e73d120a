/*
 * Hosts the main three-tab screen: a ViewPager filled with metro, contact and setting fragments,
 * and a TabPageIndicator that draws each tab from a title and an icon. CONTENT, ICONS and
 * fragments share indices, and the adapter reads all three by position. On creation it fetches the
 * user's info without a dialog and stores it. A new intent can switch tabs through an "index"
 * extra, and the back key must be pressed twice within one second to exit the whole application.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talderia.tw.R;
import com.talderia.tw.adapter.IconPagerAdapter;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.fragment.ContactFragment;
import com.talderia.tw.fragment.MetroFragment;
import com.talderia.tw.fragment.SettingFragment;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.TabPageIndicator;

import java.util.HashMap;

/**
 * 应用的主界面
 * 
 */
public class HomeFragmentActivity extends BaseFragmentActivity {

	/**
	 * Filled in onCreate from string resources. Its length sets the page count, so it must stay
	 * the same length as fragments and ICONS.
	 */
	private String[] CONTENT;
	// 图标
	private int[] ICONS = { R.drawable.home_tab_icon_task,
			R.drawable.home_tab_icon_status, R.drawable.home_tab_icon_more };
	/**
	 * Filled in init only where a slot is still null. getItem returns these same instances rather
	 * than building new ones.
	 */
	private Fragment[] fragments = new Fragment[3];
	private FragmentPagerAdapter adapter;
	private TabPageIndicator indicator;
	/**
	 * Window in milliseconds for the second back press. touchTime holds the time of the last press
	 * that showed the hint.
	 */
	public long waitTime = 1000;
	public long touchTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before init, because the adapter reads CONTENT for both the titles and the count.
		CONTENT = new String[] { getString(R.string.home_tab_task),
				getString(R.string.home_tab_status),
				getString(R.string.home_tab_more), };
		setContentView(R.layout.atv_buttom_menu);
		init();
		if (cfgIsNotNull()) {
			// Sent with an empty body and no progress dialog. The reply is parsed and saved in
			// onSuccess.
			postWithOutDialog(ServerHelper.FLAG_GET_USERINFO, getBaseApplication().getLoginUser().getCfg().getBusiness_getuserinfo(), new HashMap<String, Object>());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {

		if (fragments[0] == null) {
			fragments[0] = new MetroFragment();
		}
		if (fragments[1] == null) {
			fragments[1] = new ContactFragment();
		}
		if (fragments[2] == null) {
			fragments[2] = new SettingFragment();
		}
		if (adapter == null) {
			adapter = new HomeAdapter(getSupportFragmentManager());
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager, R.layout.tab_item_view);
	}

	@Override
	public void commit() {
		
	}

	@Override
	protected void refresh(String... param) {
		
	}
	
	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		if(flag==ServerHelper.FLAG_GET_USERINFO){
			UserInfo userinfo = GsonUtil.Json2Obj(data, UserInfo.class);
			ServerHelper.saveUserInfo(userinfo);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra("index", -1);
		indicator.setCurrentItem(index);
	}

	class HomeAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public HomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// For example, a press at 5000 ms with touchTime 0 shows the hint and sets touchTime
			// to 5000. A press at 5600 comes 600 ms later, under 1000, so the application exits.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this,
						getString(R.string.more_click_will_quit),
						Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				BaseApplication.exit();
			}
			// The back key is consumed in both cases, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
