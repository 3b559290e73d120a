/*
 * Shows the name of a newly created team, passed in as the serializable "team" extra, and offers a
 * button that asks the server to log into that team. The login request is posted with the team's
 * id. A valid reply is parsed into a Team and stored, push is resumed and bound to the user and
 * team, then the home screen opens and this screen closes. Error code 1001 on that request shows a
 * not-joined message.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.Team;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.PushUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 创建团队成功
 */

public class CreateTeamSuccessActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvSuccess;
    private Button btLoginTeam;
    /**
     * 创建成功后的团队
     */
    private Team team;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_create_team_success);

        // Must run before initView, which reads the team name for the success text, so the extra
        // has to be present when this screen starts.
        team = (Team) getIntent().getSerializableExtra("team");
        initView();
    }

    private void initView() {
        ivLeft = (ImageView) findViewById(R.id.title_left_btn);
        tvTitle = (TextView) findViewById(R.id.title_center_tv);
        tvSuccess = (TextView) findViewById(R.id.create_team_success);
        btLoginTeam = (Button) findViewById(R.id.login_team);

        ivLeft.setOnClickListener(this);
        tvTitle.setText(R.string.create_team_Success_title);
        tvSuccess.setText(getString(R.string.create_team_Success_team_name,
                team.getTeam_name()));
        btLoginTeam.setOnClickListener(this);
    }

    @Override
    protected void refresh(String... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.login_team:
                loginTeam();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String data, int flag) {
        super.onSuccess(data, flag);
        if (flag == ServerHelper.FLAG_LOGIN_TEAM) {
            Team t = GsonUtil.Json2Obj(data, Team.class);
            // A reply with team id 0 or an empty name is ignored without any message: nothing is
            // saved and the screen stays open.
            if (t.getTeam_id() != 0 && !TextUtils.isEmpty(t.getTeam_name())) {
                ServerHelper.saveTeam(t);

                PushUtil push = getBaseApplication().getPushUtil();
                push.resumePush();

                // The push alias is the logged-in user's uin as text. The single tag is the
                // application's current team id, read from the application after saveTeam rather
                // than taken from t.
                String alias = String.valueOf(getBaseApplication().getLoginUser().getUin());
                Set<String> tags = new HashSet<String>();
                tags.add(String.valueOf(getBaseApplication().getTeam().getTeam_id()));
                push.setAliasAndTags(alias, tags);

                Intent i = new Intent(this, HomeFragmentActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    public void onBusinessError(int flag, int errcode) {
        super.onBusinessError(flag, errcode);
        if (flag == ServerHelper.FLAG_LOGIN_TEAM && errcode == 1001) {
            show("未加入该团队");
        }
    }

    /**
     * 加入团队
     */
    private void loginTeam() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("team_id", team.getTeam_id());
        // Nothing is sent when cfgIsNotNull is false, because the login endpoint comes from the
        // logged-in user's cfg.
        if (cfgIsNotNull()) {
            post(ServerHelper.FLAG_LOGIN_TEAM, getBaseApplication().getLoginUser().getCfg().getBusiness_loginteam(),
                    dataMap);
        }
    }
}
