/*
 * Shows each pending approval record as a list row. getView looks up the record's task template
 * through the application object and parses the template's config JSON into a TaskConfigData. It
 * then hands the record's committed fields to TaskDetailListAdapter.fillFields, which builds the
 * digest views inside the row's container.
 */
package com.talderia.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.ApproveData;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.utils.GsonUtil;

import java.util.List;

/**
 * Records awaiting approval: the title of the record's task, then the record's digest fields from
 * that task's template. A record whose template is not found shows an empty row.
 */
public class ApproveListAdapter extends BaseAdapter {

	private Context context;
	private List<ApproveData> list;

	public ApproveListAdapter(Context context, List<ApproveData> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_approve_list, parent, false);
		}
		ApproveData data = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.task_title);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);
		// A recycled row still shows the previous record's title and field views. Both are cleared
		// before the template lookup, which may find nothing.
		title.setText("");
		layout.removeAllViews();
		// Searches the templates set on the application first, then DataUtil's task list; returns
		// null when neither holds the id.
		TaskContent tc = BaseApplication.getInstance().getTaskContent(data.getTask_id());
		if (tc != null) {
			title.setText(tc.getTitle());
			TaskConfigData templateData = GsonUtil.Json2Obj(tc.getConfig_data(), TaskConfigData.class);
			// When the config JSON does not parse, or the record has no field list, the row keeps
			// just its title.
			if (templateData != null && data.getCommit_datalist() != null) {
				TaskDetailListAdapter.fillFields(context, layout, data.getCommit_datalist(), templateData);
			}
		}
		return convertView;
	}
}
