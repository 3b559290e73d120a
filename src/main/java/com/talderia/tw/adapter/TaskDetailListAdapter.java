/*
 * Renders a task's submitted records, one row per record, by building field views into each row's
 * container. fillFields is shared with ApproveListAdapter. It walks the template's
 * listdigestorder, finds each coid's title in the field list, then finds the record's matching
 * field and asks DetailListViewUtil.getFieldView for its view. The template is fixed at
 * construction and applies to every row.
 */
package com.talderia.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.utils.DetailListViewUtil;

import java.util.List;

/**
 * Submitted records of one task, each shown as its fields in the template's listdigestorder.
 */
public class TaskDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<List<CommitFieldData>> list;
	private TaskConfigData templateData;

	public TaskDetailListAdapter(Context context, List<List<CommitFieldData>> list, TaskConfigData templateData) {
		this.context = context;
		this.list = list;
		this.templateData = templateData;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_detail_list, parent, false);
		}
		// fillFields clears the container first, so a recycled row never keeps the old record's
		// views.
		fillFields(context, (LinearLayout) convertView.findViewById(R.id.layout), list.get(position), templateData);
		return convertView;
	}

	/**
	 * Replaces the layout's children with the record's fields in listdigestorder order; a coid the
	 * record lacks is skipped, as TaskDetailActivity does for detailorder.
	 */
	static void fillFields(Context context, LinearLayout layout, List<CommitFieldData> record, TaskConfigData templateData) {
		layout.removeAllViews();
		int[] order = templateData.getListdigestorder();
		for (int i = 0; i < order.length; i++) {
			// Stays empty when the template's field list has no field with this coid; the field is
			// then still shown, with an empty title.
			String titleString = "";
			for (TaskField configField : templateData.getFieldlist()) {
				if (configField.getCoid() == order[i]) {
					titleString = configField.getTitle();
					break;
				}
			}
			for (CommitFieldData fieldData : record) {
				if (fieldData.coid == order[i]) {
					// i is the position in the digest order, not in the record.
					View view = DetailListViewUtil.getFieldView(context, titleString, fieldData, i);
					// getFieldView may return null, and then the field is skipped. Later fields
					// keep their own i, so the positions that reach getFieldView can have gaps.
					if (view != null) {
						layout.addView(view);
					}
					// Only the first committed field with this coid is shown, even if the record
					// repeats the coid.
					break;
				}
			}
		}
	}
}
