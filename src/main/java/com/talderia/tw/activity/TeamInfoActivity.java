/*
 * Shows one team's name and id, taken from the "team" extra, and lets the user make it the default
 * team or leave it. Making it the default posts a login request. The reply is stored locally, set
 * on the application and used to re-register the push alias and tags before returning to
 * HomeFragmentActivity. Leaving asks for confirmation first. If the team left is the current one,
 * the app's team state is cleared and the user is sent to ChooseTeamActivity; otherwise the screen
 * just closes.
 */
package com.talderia.tw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.Team;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.PushUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 团队Info页面
 * </pre>
 */
public class TeamInfoActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivLeft;
    TextView tvTitle;
    TextView tvTeamName;
    TextView tvTeamId;
    Button btDefaultTeam;
    Button btLogOut;
    Team team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_team_info);
        // Set from the "team" extra; the labels are filled only when it is present.
        team = (Team) getIntent().getSerializableExtra("team");
        initView();
    }

    private void initView() {
        ivLeft = (ImageView) findViewById(R.id.title_left_btn);
        tvTitle = (TextView) findViewById(R.id.title_center_tv);
        tvTeamName = (TextView) findViewById(R.id.team_name);
        tvTeamId = (TextView) findViewById(R.id.team_id);
        btDefaultTeam = (Button) findViewById(R.id.default_team);
        btLogOut = (Button) findViewById(R.id.logout_team);

        ivLeft.setOnClickListener(this);
        btDefaultTeam.setOnClickListener(this);
        btLogOut.setOnClickListener(this);
        tvTitle.setText(R.string.team_info_title);

        if (team != null) {
            tvTeamName.setText(team.getTeam_name());
            tvTeamId.setText(String.valueOf(team.getTeam_id()));
        }
    }

    @Override
    public void onSuccess(String data, int flag) {
        super.onSuccess(data, flag);
        if (flag == ServerHelper.FLAG_LOGIN_TEAM) {
            Team joinedTeam = GsonUtil.Json2Obj(data, Team.class);
            // The reply counts as a successful switch only with a non-zero team id and a non-empty
            // name; otherwise nothing happens.
            if (joinedTeam != null && joinedTeam.getTeam_id() != 0 && !TextUtils.isEmpty(joinedTeam.getTeam_name())) { // 登录指定团队
                show(R.string.team_info_team_change_success);
                ServerHelper.saveTeam(joinedTeam);
                // Must run before the tags are built, because the tag below reads the team id back
                // from the application.
                getBaseApplication().setTeam(joinedTeam);
                PushUtil pushUtil = getBaseApplication().getPushUtil();
                pushUtil.resumePush();
                // The push alias is the user's uin and the single tag is the new team id, e.g.
                // team 42 gives the tag "42".
                String alias = String.valueOf(getBaseApplication().getLoginUser().getUin());
                Set<String> tags = new HashSet<String>();
                tags.add(String.valueOf(getBaseApplication().getTeam().getTeam_id()));
                pushUtil.setAliasAndTags(alias, tags);
                Intent intent = new Intent(context, HomeFragmentActivity.class);
                // CLEAR_TOP drops activities stacked above an existing HomeFragmentActivity, and
                // finish closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else if (flag == ServerHelper.FLAG_QUIT_TEAM) {
            // Compares against the team active in the application to decide whether the user just
            // left the team they were using.
            if (getBaseApplication().getTeam().getTeam_id() == team.getTeam_id()) {
                getBaseApplication().setTeam(null);
                BaseApplication.clearAllActivity();
                // An empty Team is saved in place of the previous one, and push is stopped since
                // no team remains active.
                ServerHelper.saveTeam(new Team());
                getBaseApplication().getPushUtil().stopPush();
                Intent intent = new Intent(this, ChooseTeamActivity.class);
                startActivity(intent);
                finish();
            } else {
                show("操作成功");
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
        } else if (id == R.id.default_team) {
            // Tapping default for the team that is already active only shows a message and sends
            // no request.
            if (getBaseApplication().getTeam().getTeam_id() == team.getTeam_id()) {
                show(R.string.team_info_now_is_default_team);
            } else {
                loginTeam(team.getTeam_id());
            }
        } else if (id == R.id.logout_team) {
            showLeaveTeamDialog();
        }
    }

    /**
     * 弹出离开团队提示
     */
    private void showLeaveTeamDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("退出团队后将不能访问该团队的信息，您确认继续操作吗？");
        builder.setTitle("提示！");
        // The negative button is the one labelled to leave and the positive one cancels, so the
        // roles follow the labels rather than the button types.
        builder.setNegativeButton("离 开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaveTeam();
            }
        });
        builder.setPositiveButton("取 消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 离开团队
     */
    private void leaveTeam() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Only the shown team's id is sent; the outcome is handled in onSuccess under
        // FLAG_QUIT_TEAM.
        dataMap.put("team_id", team.getTeam_id());
        if (cfgIsNotNull())
            post(ServerHelper.FLAG_QUIT_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_quitteam(), dataMap);
    }

    /**
     * 修改团队登录
     */
    public void loginTeam(long teamId) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("team_id", teamId);
        if (cfgIsNotNull())
            post(ServerHelper.FLAG_LOGIN_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_loginteam(), dataMap);
    }

    @Override
    protected void refresh(String... str) {

    }
}
