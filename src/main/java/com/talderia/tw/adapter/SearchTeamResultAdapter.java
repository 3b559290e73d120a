/*
 * Lists search results with each team's name and its id, formatted through the item_team_id
 * string. Pressing a row's join button passes that team's id to SearchTeamResultActivity.joinTeam;
 * the row itself has no click handler.
 */
package com.talderia.tw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.activity.SearchTeamResultActivity;
import com.talderia.tw.bean.Team;

import java.util.List;

/**
 * Found teams, each with a join button.
 */
public class SearchTeamResultAdapter extends BaseAdapter {

	private SearchTeamResultActivity activity;
	private List<Team> list;

	public SearchTeamResultAdapter(SearchTeamResultActivity activity, List<Team> list) {
		this.activity = activity;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_team_result, parent, false);
		}
		final Team team = list.get(position);
		((TextView) convertView.findViewById(R.id.team_name)).setText(team.getTeam_name());
		((TextView) convertView.findViewById(R.id.team_id)).setText(activity.getString(R.string.item_team_id, team.getTeam_id()));
		// The listener is set again on every bind, so a recycled row's button joins the team the
		// row now shows.
		convertView.findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.joinTeam(team.getTeam_id());
			}
		});
		return convertView;
	}
}
