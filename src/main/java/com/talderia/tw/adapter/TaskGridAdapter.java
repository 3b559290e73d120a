/*
 * Shows task templates as grid tiles, each with a new-record badge. The counts live in a map keyed
 * by task id. setNewMsgNum refills the whole map and clearNewMsgNum empties one task's entry.
 * getView reads the map only at bind time, so the grid has to be refreshed, for example with
 * notifyDataSetChanged, after either call before the badges change.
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
import com.talderia.tw.model.NewMsgNum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task template tiles, each with its title and a badge of new records (hidden at 0).
 */
public class TaskGridAdapter extends BaseAdapter {

	private Context context;
	private List<TaskContent> list;
	/** New-record count per task id. */
	private Map<Long, Integer> newMsgNums = new HashMap<Long, Integer>();

	public TaskGridAdapter(Context context, List<TaskContent> list) {
		this.context = context;
		this.list = list;
	}

	/** Replaces all counts with the server's list. */
	public void setNewMsgNum(List<NewMsgNum> nums) {
		newMsgNums.clear();
		for (NewMsgNum num : nums) {
			// If the list repeats a task id, the last count for it wins.
			newMsgNums.put(num.getTask_id(), num.getNum());
		}
	}

	public void clearNewMsgNum(long taskId) {
		// Removing the entry hides the badge just as storing 0 would, because getView treats a
		// missing count and 0 alike.
		newMsgNums.remove(taskId);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_grid, parent, false);
		}
		TaskContent task = list.get(position);
		((TextView) convertView.findViewById(R.id.task_title)).setText(task.getTitle());
		// The long id is boxed to Long so the lookup matches the map's keys.
		Integer num = newMsgNums.get(task.getId());
		TextView tvNum = (TextView) convertView.findViewById(R.id.msg_num);
		// Covers tasks missing from the map and zero counts. Any other value, negative ones too,
		// is shown as text.
		if (num == null || num == 0) {
			tvNum.setVisibility(View.GONE);
		} else {
			tvNum.setText(String.valueOf(num));
			tvNum.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
