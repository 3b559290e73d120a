/*
 * Hosts two property tabs in a ViewPager, with a TabPageIndicator strip above it and a title bar
 * that uses its left text and right button. CreateTaskAdapter takes the page count and titles from
 * CONTENT and the pages from fragments, using the same index for both. The two arrays must
 * therefore stay the same length, and every tab shows the same icon drawable.
 */
package com.talderia.tw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.IconPagerAdapter;
import com.talderia.tw.fragment.TaskPropertyFragment;
import com.talderia.tw.view.TabPageIndicator;

public class AddPropertyActivity extends BaseFragmentActivity implements View.OnClickListener {

	ImageView ivLeft;

	TextView tvTitle;

	Button tvRight;

	TabPageIndicator indicator;

	ViewPager pager;

	/**
	 * Tab titles. Their count also sets the adapter's page count, here 2.
	 */
	private String[] CONTENT = new String[] {"常用","自定义"};

	private int ICONS = R.drawable.create_task_tab_drawable;

	/**
	 * Both fragments are created once with the activity and returned by position, so fragments[i]
	 * is paired with CONTENT[i].
	 */
	private Fragment[] fragments = new Fragment[]{new TaskPropertyFragment(),new TaskPropertyFragment()};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_add_property_layout);
		initViews();
	}

	private void initViews(){
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_left_tv);
		tvRight = (Button) findViewById(R.id.title_right_btn);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.create_task_title);
		// The center title is hidden because this screen puts its title in the left text view
		// instead.
		findViewById(R.id.title_center_tv).setVisibility(View.GONE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.publish_task);
		ivLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this); 
		FragmentPagerAdapter adapter = new CreateTaskAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Binds the tab strip to the pager after the pager has its adapter, passing
		// task_option_tab as the layout for each tab.
		indicator.setViewPager(pager,R.layout.task_option_tab);
	}

	@Override
	protected void refresh(String... params) {

	}

	@Override
	public void onClick(View v) {

	} 
	
	@Override
	public void commit() {  
		
		
	}

	class CreateTaskAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

		public CreateTaskAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to getCount() - 1, so 0 or 1 with the current arrays.
			return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getIconResId(int index) {
			// The index is ignored, so every tab gets the same drawable.
			return ICONS;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
