/*
 * Lists task templates by title, one text view per row. The title is set on every bind, so a
 * recycled row never keeps an old title.
 */
package com.talderia.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.TaskContent;

import java.util.List;

/**
 * Task list rows, each showing the task's title. The rows do not depend on uin.
 */
public class TaskListAdapter extends BaseAdapter {

	private Context context;
	private List<TaskContent> list;

	public TaskListAdapter(Context context, List<TaskContent> list, long uin) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.task_title)).setText(list.get(position).getTitle());
		return convertView;
	}
}
