/*
 * Lists teams by name so one can be picked. A tap anywhere on a row passes that team's id to
 * ChooseTeamActivity.loginTeam, so the activity does all the login work.
 */
package com.talderia.tw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.activity.ChooseTeamActivity;
import com.talderia.tw.bean.Team;

import java.util.List;

/**
 * Joined teams; tapping a row logs into that team.
 */
public class ChooseTeamAdapter extends BaseAdapter {

	private ChooseTeamActivity activity;
	private List<Team> list;

	public ChooseTeamAdapter(ChooseTeamActivity activity, List<Team> list) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_team, parent, false);
		}
		final Team team = list.get(position);
		((TextView) convertView.findViewById(R.id.team_name)).setText(team.getTeam_name());
		// A new listener is set on every bind, so a recycled row never calls back with the team it
		// showed before. team is final so the anonymous class can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loginTeam(team.getTeam_id());
			}
		});
		return convertView;
	}
}
