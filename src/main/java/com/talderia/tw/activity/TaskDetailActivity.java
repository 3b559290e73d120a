/*
 * Shows the submitted fields of one task in the order its template asks for. initData reads the
 * TaskDetailData extra and parses the task's template JSON. initView then sets the title and calls
 * fillViews, which adds one view per ordered field to rootLayout. The fields, initData and
 * fillViews are protected, so a subclass can reach and override them.
 */
package com.talderia.tw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskDetailData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.utils.DetailViewUtil;
import com.talderia.tw.utils.GsonUtil;

import java.util.List;

/**
 * 功能: 任务详情使用Activity
 */
public class TaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
	protected ImageView ivLeft;
	protected TextView tvTitle;
	protected LinearLayout rootLayout;
	
	protected long taskId;	//任务ID
	protected TaskConfigData templateData;//任务模板数据
	protected List<CommitFieldData> detailData;//任务提交数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_task_detail);
		// Must run before initView, because its fillViews call reads templateData and detailData.
		initData();
		initView();

	}

	/**
	 * 获取任务信息,解析各项配置信息
	 */
	protected void initData() {
		TaskDetailData data = (TaskDetailData) getIntent().getSerializableExtra("data");
		if (data != null) {
			taskId = data.getTaskId();
			String templateJsonString = getBaseApplication().getTaskContent(taskId).getConfig_data();
			templateData = GsonUtil.Json2Obj(templateJsonString, TaskConfigData.class);
			detailData = data.getCommitFieldDataList();
		}
	}
	private void initView() {
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		// The title suffix is set only when the app has content for taskId.
		if (getBaseApplication().getTaskContent(taskId) != null)
			tvTitle.setText(getBaseApplication().getTaskContent(taskId).getTitle() + getString(R.string.task_detail_title));
		rootLayout = (LinearLayout) findViewById(R.id.layout);
		ivLeft.setOnClickListener(this);
		fillViews();
	}
	
	/**
	 * 动态添加Views
	 */
	protected void fillViews() {
		// detailorder lists field coids, so with {3, 1} the field with coid 3 is added first and
		// then coid 1; coids not listed are never shown.
		int[] order = templateData.getDetailorder();
		View view;
		for (int i = 0; i < order.length; i++) {
			// Stays empty when the template has no field with this coid, and the view is still
			// built.
			String titleString = "";
			//遍历某一模板数据Field,找到和当前Field匹配的Field
			for (TaskField configField : templateData.getFieldlist()) {
				if (configField.getCoid() == order[i]) {
					titleString = configField.getTitle();
					break;
				}
			}
			//遍历某一提交详情数据，添加相应View
			for (CommitFieldData fieldData : detailData) {
				if (fieldData.coid == order[i]) {
					// Only the first submitted field with a matching coid is used, and i, its
					// position in the order, is passed to DetailViewUtil.
					view = DetailViewUtil.getFieldView(this, titleString, fieldData, i);
					if (view != null) {
						rootLayout.addView(view);
					}
					break;
				}
			}
		}
	}

	@Override
	protected void refresh(String... params) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		} 
	}

	@Override
	public void commit() {
		
	}
}
