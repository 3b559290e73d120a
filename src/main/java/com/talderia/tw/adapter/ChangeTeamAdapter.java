/*
 * Lists teams by name and marks the one whose team_id equals the id given at construction with the
 * current-team view. The list and the id are held as given and are never changed here.
 */
package com.talderia.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.Team;

import java.util.List;

/**
 * Joined teams; the current one carries a label.
 */
public class ChangeTeamAdapter extends BaseAdapter {

	private Context context;
	private List<Team> list;
	private long currentTeamId;

	public ChangeTeamAdapter(Context context, List<Team> list, long currentTeamId) {
		this.context = context;
		this.list = list;
		this.currentTeamId = currentTeamId;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_change_team, parent, false);
		}
		Team team = list.get(position);
		((TextView) convertView.findViewById(R.id.team_name)).setText(team.getTeam_name());
		// The marker is set on every bind, visible or gone, because a recycled row may still show
		// it from another team.
		convertView.findViewById(R.id.current_team).setVisibility(
				team.getTeam_id() == currentTeamId ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
