/*
 * Builds a creation form for the task named by the "taskId" extra. It refuses to open without the
 * add permission bit. It parses the task's config_data JSON into TaskConfigData and adds one view
 * per field in addorder, each an IformItem kept in formItems. Submitting, by the title button or a
 * sign button's listener, first calls postData on every item and then commit, which collects each
 * item's CommitFieldData, stops on a missing required field, and posts the rest. Request results
 * and activity results are passed on to every item.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.SubmitFieldViewUtil;
import com.talderia.tw.view.comitformitem.BaseDropDownView;
import com.talderia.tw.view.comitformitem.SignButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建中的提交
 */
public class NewSubmitActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private ImageView ivLeft;
	private TextView tvTitle;
	private Button btnCommit;
	private LinearLayout rootLayout;

	/**
	 * -1 when the intent has no "taskId"; getTaskContent then decides whether a task is found.
	 */
	private long taskId;

	private TaskConfigData templateData;

	/**
	 * Cleared when a sign button is present; the screen then stays open after a commit and passes
	 * the result to the items.
	 */
	private boolean finishOnSuccess = true;

	private String titleString = "";// 标题
	private List<IformItem> formItems = new ArrayList<IformItem>();

	/**
	 * Bit flags tested against the task's permission mask; only the add bit is checked here.
	 */
	private static final int PERMISSION_ADD = 1;
	private static final int PERMISSION_DELETE = 2;
	private static final int PERMISSION_MODIFY = 4;
	private static final int PERMISSION_SEARCH = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_new_submit);
		taskId = getIntent().getLongExtra("taskId", -1);
		TaskContent task = getBaseApplication().getTaskContent(taskId);
		// Example: permission 5 (1|4) & 1 gives 1, so the form opens; permission 4 & 1 gives 0, so
		// the screen closes.
		if (task == null || (task.getPermission() & PERMISSION_ADD) != PERMISSION_ADD)
		{
			show("你没有新建权限");
			finish();
			return;
		}
		titleString = task.getTitle();
		// With no config_data, templateData stays null and the form is built with no fields.
		if (task != null && task.getConfig_data() != null) templateData = GsonUtil.Json2Obj(task.getConfig_data(), TaskConfigData.class);
		formItems.clear();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		formItems.clear();
	}
	
	public long getTwTaskId()
	{
		return taskId;
	}

	/** 初始化试图 */
	private void initView()
	{
		ivLeft = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle = (TextView) findViewById(R.id.title_center_tv);
		btnCommit = (Button) findViewById(R.id.title_right_btn);
		btnCommit.setVisibility(View.VISIBLE);
		tvTitle.setText("新建" + titleString);
		rootLayout = (LinearLayout) findViewById(R.id.root);
		ivLeft.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// Fields appear in addorder sequence. Each id matches the first field with the same coid,
		// and an id with no matching field adds nothing.
		if (templateData != null) for (int id : templateData.getAddorder())
		{
			for (TaskField field : templateData.getFieldlist())
			{
				if (id == field.getCoid())
				{
					View v = SubmitFieldViewUtil.getFieldView(field, this);
					if (v != null)
					{
						// A sign button takes over submission: the title commit button is hidden
						// and the sign button's listener posts instead.
						if (v instanceof SignButtonView)
						{
							finishOnSuccess = false;
							btnCommit.setVisibility(View.INVISIBLE);
							((SignButtonView) v).setListener(appoveListener);
						}
						rootLayout.addView(v);
						// The cast requires every view returned by SubmitFieldViewUtil to
						// implement IformItem.
						formItems.add((IformItem) v);
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every item sees every result; each one must pick out its own request code.
		for (IformItem iFormItem : formItems)
		{
			iFormItem.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// Items start their uploads first; commit then returns early while any upload is still
			// counted as pending.
			postFileData();
			commit();
			break;
		}
	}

	private void postFileData()// 上传文件等
	{
		for (IformItem iFormItem : formItems)
		{
			iFormItem.postData();
		}
	}

	private SignButtonView.AppoveListener appoveListener = new SignButtonView.AppoveListener()
	{
		@Override
		public void onPost()
		{
			postFileData();// 上传文件等
			commit();
		}
	};

	@Override
	public void commit()
	{
		// A non-zero pending-upload count makes commit return silently, so the user must submit
		// again once the uploads end.
		if (BaseDropDownView.getUploadingTasks() != 0) return;
		List<CommitFieldData> commitData = new ArrayList<CommitFieldData>();
		for (IformItem iFormItem : formItems)
		{
			// A type of -1 marks an unfilled item. If its field is required, the whole commit
			// stops with a prompt; otherwise the item is left out of the data.
			CommitFieldData c = iFormItem.getCommitData();
			// -1 表示该项未填写
			if (c.type == -1)
			{
				for (TaskField field : templateData.getFieldlist())
				{
					if (field.getCoid() == c.coid)
					{
						if (field.isRequired())
						{
							show("请填写" + field.getTitle());
							return;
						}
						// Only the first field with this coid is checked.
						break;
					}
				}
				continue;
			}
			commitData.add(c);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("task_id", taskId);
		data.put("data_list", commitData);
		// The team id comes from the application's current team and is sent with every commit.
		data.put("team_id", getBaseApplication().getTeam().getTeam_id());
		if (cfgIsNotNull()) post(ServerHelper.FLAG_COMMIT_TASK_DATA, getBaseApplication().getLoginUser().getCfg().getBusiness_tfinished(), data);
	}

	@Override
	protected void refresh(String... paras)
	{
	}

	@Override
	public void onSuccess(String json, int op_code)
	{
		super.onSuccess(json, op_code);
		if (op_code == ServerHelper.FLAG_COMMIT_TASK_DATA)
		{
			show("提交成功");
			// Without a sign button the screen closes; with one, the items get the result and the
			// screen stays open.
			if (finishOnSuccess)
				finish();
			else
			{
				for (IformItem iFormItem : formItems)
				{
					iFormItem.onSuccess(json, op_code);
				}
			}
		}
		else
		{
			// Replies to other requests, such as the items' own uploads, go to every item.
			for (IformItem iFormItem : formItems)
			{
				iFormItem.onSuccess(json, op_code);
			}
		}
	}

}
