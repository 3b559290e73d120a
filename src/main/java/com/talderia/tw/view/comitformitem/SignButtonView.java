/*
 * Sign-in and sign-out row with two buttons whose state comes from the server. setData builds the
 * commit data, shows the allowed time window from param1 and requests the current sign status;
 * onSuccess parses the status list into signDatas, and setViewEnabled greys out or enables each
 * button. A button click only records the chosen action in the commit data and calls the
 * AppoveListener; when a task commit result arrives through onSuccess, the status is fetched
 * again. The context must be a NewSubmitActivity, and it is also cast to BaseFragmentActivity for
 * posting.
 */
package com.talderia.tw.view.comitformitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.activity.BaseFragmentActivity;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.SignBean;
import com.talderia.tw.bean.SignData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.DateUtil;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到签退
 */
public class SignButtonView extends LinearLayout implements IformItem, View.OnClickListener {
    private TaskField fieldInfo;
    protected Context context;
    private final String TIME_FORMAT = "HH:mm";
    /**
     * Sign types as used both in commit data_l and in SignData.getSign_type.
     */
    private final int TYPE_SIGN_IN = 0, TYPE_SIGN_OUT = 1;
    /**
     * Values of SignData.getSign_data; NOT_SIGN leaves the matching button active.
     */
    private final int NOT_SIGN = 0, SIGNED = 1;
    private Button btnSignIn, btnSignOut;
    /**
     * Null until the first status reply is parsed; while null or empty, both buttons stay grey.
     */
    private List<SignData> signDatas;
    private TextView signTimeLimit;
    private CommitFieldData commitdata;

    public SignButtonView(Context context) {
        this(context, null);
    }

    public SignButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public SignButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sign_button_layout, this);
        signTimeLimit = (TextView) findViewById(R.id.sign_time_limit);
        btnSignIn = (Button) findViewById(R.id.btn_left);
        btnSignOut = (Button) findViewById(R.id.btn_right);
        // Each button's tag keeps its active background, so setButtonEnabled can restore it when
        // the button is enabled again.
        btnSignIn.setTag(R.drawable.button_green_bg);
        btnSignOut.setTag(R.drawable.button_orange_bg);
        // No status is known yet, so both buttons start disabled and grey.
        setViewEnabled();
        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
    }

    private AppoveListener listener;

    public interface AppoveListener {
        void onPost();
    }

    public void setListener(AppoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setData must run before a click, since commitdata is created there.
        switch (v.getId()) {
            case R.id.btn_left:
                commitdata.data_l = TYPE_SIGN_IN;
                break;
            case R.id.btn_right:
                commitdata.data_l = TYPE_SIGN_OUT;
                break;
            default:
                break;
        }
        // The listener, not this view, sends the data; without one a click only changes data_l.
        if (listener != null) {
            listener.onPost();
        }
    }

    @Override
    public void setData(TaskField data) {
        fieldInfo = data;
        commitdata = new CommitFieldData();
        commitdata.type = fieldInfo.getType();
        commitdata.coid = fieldInfo.getCoid();
        // Before any click the commit data already reads as sign-in.
        commitdata.data_l = TYPE_SIGN_IN;
        // Only the first two param1 entries are used, read as seconds, and the smaller is shown
        // first; for example [64800, 32400] is swapped to 32400 then 64800 before formatting.
        if (fieldInfo != null && fieldInfo.getParam1() != null && fieldInfo.getParam1().length >= 2) {
            int startTime = fieldInfo.getParam1()[0];
            int endTime = fieldInfo.getParam1()[1];
            if (startTime > endTime) {
                int temp = startTime;
                startTime = endTime;
                endTime = temp;
            }
            String startTimeString = DateUtil.getTimeBySeconds(startTime);
            String endTimeString = DateUtil.getTimeBySeconds(endTime);
            signTimeLimit.setText(fieldInfo.getTitle() + "（" + startTimeString + "~" + endTimeString + "）");
        }
        getSignData();
    }

    @Override
    public CommitFieldData getCommitData() {
        return commitdata;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void postData() {

    }

    @Override
    public void onSuccess(String data, int flag) {
        // 24: sign status query, 19: sign submitted
        if (flag == ServerHelper.FLAG_GET_SIGN_DATA) {
            SignBean signBean = GsonUtil.Json2Obj(data, SignBean.class);
            if (signBean != null && signBean.getSign_list() != null) {
                signDatas = signBean.getSign_list();
                setViewEnabled();
            }
        } else if (flag == ServerHelper.FLAG_COMMIT_TASK_DATA) {
            getSignData();
        }
    }

    /**
     * The post is tagged FLAG_GET_SIGN_DATA, the flag that onSuccess checks before parsing the
     * reply as a SignBean.
     */
    private void getSignData() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("task_id", ((NewSubmitActivity) context).getTwTaskId());
        dataMap.put("team_id", BaseApplication.getInstance().getTeam().getTeam_id());
        // url stays null when the logged-in user or its config is missing, and post is still
        // called with it.
        String url = null;
        if (BaseApplication.getInstance().getLoginUser() != null && BaseApplication.getInstance().getLoginUser().getCfg() != null) {
            url = BaseApplication.getInstance().getLoginUser().getCfg().getBusiness_getsignstatus();
        }
        ((BaseFragmentActivity) context).post(ServerHelper.FLAG_GET_SIGN_DATA, url, dataMap);
    }

    /**
     * An enabled button gets back the background stored in its tag; a disabled one turns grey and,
     * when time is non-zero, shows the label followed by the local HH:mm time, while time 0 leaves
     * its text unchanged.
     */
    private void setButtonEnabled(Button btn, boolean enable, int time, String show) {
        int drawable = 0;
        if (enable) {
            drawable = (Integer) btn.getTag();
        } else {
            drawable = R.drawable.gray_buttom_bg;
            if (time != 0) {
                String text = show + DateUtil.UtcTimeToLocalString(time, TIME_FORMAT);
                btn.setText(text);
            }
        }
        btn.setBackgroundResource(drawable);
        btn.setEnabled(enable);
    }

    private void setViewEnabled() {
        // Missing or empty status greys both buttons without adding any time text.
        if (signDatas == null || signDatas.size() == 0) {
            setButtonEnabled(btnSignIn, false, 0, "签到");
            setButtonEnabled(btnSignOut, false, 0, "签退");
            return;
        }
        // Each entry updates only the button of its own sign type, other types are ignored, and a
        // later entry of the same type overrides an earlier one.
        for (SignData data : signDatas) {
            switch (data.getSign_type()) {
                case TYPE_SIGN_IN:
                    if (data.getSign_data() == NOT_SIGN) {
                        setButtonEnabled(btnSignIn, true, 0, "签到");
                    } else {
                        setButtonEnabled(btnSignIn, false, data.getSign_time(), "已签到");
                    }
                    break;
                case TYPE_SIGN_OUT:
                    if (data.getSign_data() == NOT_SIGN) {
                        setButtonEnabled(btnSignOut, true, 0, "签退");
                    } else {
                        setButtonEnabled(btnSignOut, false, data.getSign_time(), "已签退");
                    }
                    break;
            }
        }


    }


}
