/*
 * Builds the create-task screen: a title bar, task title and content fields, and a ViewPager of
 * two TaskPropertyFragment pages bound to a TabPageIndicator that uses the task_option_tab layout.
 * Click handling, commit and refresh are all empty, so nothing is sent from here yet. onSuccess
 * only defers to the base class, which closes the loading dialog through afterPost.
 */
package com.talderia.tw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.IconPagerAdapter;
import com.talderia.tw.fragment.TaskPropertyFragment;
import com.talderia.tw.view.TabPageIndicator;

/**
 * 创建任务
 */
public class CreateTaskActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * 标题
	 */
	ImageView ivLeft;
	TextView tvTitle;
	Button tvRight;
	/**
	 * 任务标题和任务内容
	 */
	EditText etTaskTitle;
	EditText etTaskContent;
	TabPageIndicator indicator;
	ViewPager pager;
	
	/**
	 * 标签内容和图标
	 */
	private String[] CONTENT = new String[]{"添加条件属性", "添加数据反馈"};
	/**
	 * One drawable is returned as the icon for every tab.
	 */
	private int ICONS = R.drawable.create_task_tab_drawable;
	
	/**
	 * Both fragments are created once with the activity, and getItem hands out these same
	 * instances by index.
	 */
	private Fragment[] fragments = {new TaskPropertyFragment(), new TaskPropertyFragment()};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_create_task);
		
		initViews();
	}
	
	private void initViews(){
		/***设置标题 start***/
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_left_tv);
		tvRight = (Button) findViewById(R.id.title_right_btn);
		/***设置标题 end***/
		
		etTaskTitle = (EditText) findViewById(R.id.task_title);
		etTaskContent = (EditText) findViewById(R.id.task_content);
		
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.create_task_title);
		// The centre title is hidden because the title text is shown on the left.
		findViewById(R.id.title_center_tv).setVisibility(View.GONE);
		
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.publish_task);
		
		ivLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		
		FragmentPagerAdapter adapter = new CreateTaskAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        
        indicator.setViewPager(pager, R.layout.task_option_tab);
	}

	@Override
	public void onSuccess(String json, int flag) {
		super.onSuccess(json, flag);
	}

	@Override
	protected void refresh(String... str) {

	}

	@Override
	public void onClick(View v) {
	
	}

	@Override
	public void commit() {
		
	}
	
	class CreateTaskAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public CreateTaskAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position runs over getCount, which is 0 and 1 here; fragments and CONTENT both have
            // two entries, so the indexes line up.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return CONTENT[position];
        }

        @Override
        public int getIconResId(int index) {
          return ICONS;
        }

        @Override
        public int getCount() {
          // The page count is taken from CONTENT, so fragments must have at least as many entries
          // or getItem goes out of bounds.
          return CONTENT.length;
        }
	}
	
}
