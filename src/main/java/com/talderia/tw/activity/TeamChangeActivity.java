/*
 * Lists the teams the user has joined and opens a team's info screen when one is tapped. The list
 * is requested on every onResume, so a switch or departure made in the info screen shows up on
 * return. Each reply builds a fresh adapter from the returned team list and the current team id,
 * and onItemClick indexes the same teamListData.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.ChangeTeamAdapter;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.TeamBean;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 团队切换页面
 * </pre>
 */
public class TeamChangeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced by each successful reply and read by position in onItemClick; it stays null until
     * the first reply that carries a team list.
     */
    private List<Team> teamListData;
    private ChangeTeamAdapter adapter;

    private ImageView ivLeft;
    private TextView tvTitle;

    private ListView lvTeamList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_team_change);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on each resume rather than once in onCreate, so the list follows changes made
        // in TeamInfoActivity.
        getMyTeam();
    }

    private void initView() {
        ivLeft = (ImageView) findViewById(R.id.title_left_btn);
        tvTitle = (TextView) findViewById(R.id.title_center_tv);
        tvTitle.setText(R.string.team_change_title);
        lvTeamList = (ListView) findViewById(R.id.team_list);
        lvTeamList.setOnItemClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    @Override
    public void onSuccess(String data, int flag) {
        super.onSuccess(data, flag);
        if (flag == ServerHelper.FLAG_GET_JOINED_TEAM) {
            TeamBean teamBean = GsonUtil.Json2Obj(data, TeamBean.class);
            // A reply that fails to parse or has no team list leaves the current adapter and data
            // untouched.
            if (teamBean != null && teamBean.getTeam_list() != null) {
                teamListData = teamBean.getTeam_list();
                adapter = new ChangeTeamAdapter(this, teamListData, getBaseApplication().getTeam().getTeam_id());
                lvTeamList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取我的团队
     */
    private void getMyTeam() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The request carries no parameters and is only posted when cfgIsNotNull() returns true.
        if (cfgIsNotNull())
            post(ServerHelper.FLAG_GET_JOINED_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_getjoinedteam(), dataMap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_btn) {
            finish();
        }
    }

    @Override
    protected void refresh(String... str) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TeamInfoActivity.class);
        // No header offset here: position maps directly to teamListData, and the Team goes under
        // the "team" key that TeamInfoActivity reads.
        intent.putExtra("team", teamListData.get(position));
        startActivity(intent);
    }
}
