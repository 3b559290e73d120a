/*
 * Form field whose choices come from a table on the server. setData sets the title, makes a tap
 * open the chooser and has the hosting activity post the table request. onSuccess keeps only the
 * reply for this field's table and lets filterSelf trim its rows. A tap then lists the rows, or,
 * when addAble is set, also offers typing a new name; selectKey and selectName are what
 * getCommitData sends.
 */
package com.talderia.tw.view.comitformitem;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.talderia.tw.R;
import com.talderia.tw.activity.BaseFragmentActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TableBean;
import com.talderia.tw.bean.Tablecontent;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单选择：从服务器取得字段引用的表，选其中一行；可新增时也可直接输入一个新名称。
 */
public class TableChooseItemView extends BaseInputItemView implements IformItem {
	private TaskField fieldInfo;
	/**
	 * Null until this field's table reply arrives; a tap before then requests it again.
	 */
	protected TableBean table;
	/**
	 * Whether the chooser offers typing a new name; true here, and subclasses may change it.
	 */
	protected boolean addAble = true;
	/** Key of the chosen row; null when the name was typed in as a new one. */
	private Long selectKey;
	/** Name of the chosen or typed row; null while nothing is chosen. */
	private String selectName;

	public TableChooseItemView(Context context) {
		this(context, null);
	}

	public TableChooseItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TableChooseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setData(TaskField data) {
		fieldInfo = data;
		if (fieldInfo != null) {
			if (fieldInfo.isRequired()) {
				String textString = data.getTitle() + "*";
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder b = new SpannableStringBuilder(textString);
				// The span covers only the appended asterisk: a title of "Client" gives "Client*",
				// and the span runs from index 6 to 7.
				b.setSpan(redSpan, textString.length() - 1, textString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setTitle(b);
			} else {
				setTitle(fieldInfo.getTitle());
			}
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose();
			}
		});
		getTableData();
	}

	/**
	 * Asks for the referenced table through the activity's post; the reply comes back in onSuccess
	 * with flag FLAG_GET_TABLE.
	 */
	private void getTableData() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("tableid", fieldInfo.getRefrencetable().getTableid());
		dataMap.put("col_id", fieldInfo.getRefrencetable().getCol_id());
		// Needs a current team and a referenced table on the field, or this throws before anything
		// is posted.
		dataMap.put("team_id", BaseApplication.getInstance().getTeam().getTeam_id());
		String url = null;
		// Without a logged-in user or its config, the url stays null and is passed on as it is.
		if (BaseApplication.getInstance().getLoginUser() != null && BaseApplication.getInstance().getLoginUser().getCfg() != null) {
			url = BaseApplication.getInstance().getLoginUser().getCfg().getBusiness_gettable();
		}
		((BaseFragmentActivity) context).post(ServerHelper.FLAG_GET_TABLE, url, dataMap);
	}

	/**
	 * Removes rows the user must not pick. Nothing here; ApproveTableChooseItemView drops the user
	 * himself.
	 */
	protected void filterSelf() {
	}

	private void choose() {
		// The table has not come yet (or its request failed): ask again.
		if (table == null) {
			getTableData();
			return;
		}
		// The rows are copied, so the dialog's indexes stay tied to the list its names were read
		// from.
		final List<Tablecontent> rows = new ArrayList<Tablecontent>();
		if (table.getTablecontent() != null) {
			rows.addAll(table.getTablecontent());
		}
		// With no rows and adding not allowed, a tap does nothing.
		if (rows.size() == 0 && !addAble) {
			return;
		}
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = rows.get(i).getName();
		}
		Builder builder = new Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(R.string.title_selection);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes names, built from rows in the same order, so it picks the matching
				// row.
				selectKey = rows.get(which).getKey();
				selectName = rows.get(which).getName();
				setContent(selectName);
			}
		});
		if (addAble) {
			builder.setPositiveButton("新增", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addNew();
				}
			});
		}
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void addNew() {
		final EditText editText = new EditText(context);
		Builder builder = new Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(getTitle());
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = editText.getText().toString().trim();
				// Blank or whitespace-only input is ignored and the earlier choice is kept.
				if (!TextUtils.isEmpty(name)) {
					selectKey = null;
					selectName = name;
					setContent(name);
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void deleteContent() {
		// The super call clears the shown text; the selection is cleared too, so nothing is
		// committed.
		super.deleteContent();
		selectKey = null;
		selectName = null;
	}

	@Override
	public CommitFieldData getCommitData() {
		CommitFieldData data = new CommitFieldData();
		data.type = fieldInfo.getType();
		data.coid = fieldInfo.getCoid();
		// Only selectName decides, so a typed name goes out with a null key; with nothing chosen,
		// type becomes -1 and no name is sent.
		if (selectName != null) {
			data.key = selectKey;
			data.name = selectName;
		} else {
			data.type = -1;
		}
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void postData() {
	}

	@Override
	public void onSuccess(String data, int flag) {
		if (flag == ServerHelper.FLAG_GET_TABLE) {
			TableBean bean = GsonUtil.Json2Obj(data, TableBean.class);
			// Every table chooser on the form gets every table reply, so each keeps only its own.
			if (bean != null && bean.getTableid() == fieldInfo.getRefrencetable().getTableid()) {
				table = bean;
				if (table.getTablecontent() != null) {
					// Only called when the row list is non-null, so overrides need not check for
					// null.
					filterSelf();
				}
			}
		}
	}
}
