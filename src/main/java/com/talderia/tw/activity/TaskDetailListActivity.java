/*
 * Shows the paged list of records submitted under one task, identified by the taskId extra, and
 * opens either a record's detail screen or a new-submission screen. onCreate looks up the task in
 * the application and parses its config_data into the template handed to the adapter. It shows the
 * add button only when the task's permission bit allows it. Each request sends currentPage as
 * page_index, and onSuccess appends the returned page, clearing first when the server reports page
 * 0, then advances currentPage. onStart and pull-down refresh reset currentPage to 0, while
 * load-more reuses it as the next page to fetch.
 */
package com.talderia.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.TaskDetailListAdapter;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskContent;
import com.talderia.tw.bean.TaskDetailData;
import com.talderia.tw.bean.TaskDetailList;
import com.talderia.tw.twinterface.OnRefreshListener;
import com.talderia.tw.utils.DataUtil;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看投放员某一个方案下的投放列表
 */
public class TaskDetailListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Each entry of dataList is one submitted record, given as its list of fields. The adapter
     * holds this same list, so it must only be changed in place (clear/addAll) and never
     * reassigned.
     */
    private RefreshListView listView;
    /**
     * The adapter keeps the dataList reference, so clear/addAll followed by notifyDataSetChanged
     * is what updates the rows on screen.
     */
    private TaskDetailListAdapter adapter;
    private List<List<CommitFieldData>> dataList = new ArrayList<>();
    private TextView tvTitle;

    private ImageView ivLeft;
    private ImageView ivRight;

    private TaskConfigData templateData;
    /**
     * Index of the next page to request; it advances only after a non-empty page arrives, so an
     * empty reply leaves it unchanged and the next load-more asks for the same page again.
     */
    private int currentPage = 0;
    /**
     * Rows asked for per request, sent as page_size.
     */
    private final int pageSize = 20;
    private LinearLayout llNoContentLogo;
    private long taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_task_detail_list);
        //获取传递过来的参数
        taskId = getIntent().getLongExtra("taskId", -1);
        TaskContent taskContent = getBaseApplication().getTaskContent(taskId);
        String cfg = taskContent.getConfig_data();
        // The parsed template is passed to the adapter in initView, so it must be set before
        // initView runs.
        templateData = GsonUtil.Json2Obj(cfg, TaskConfigData.class);
        initView(taskContent.getPermission());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, e.g. after NewSubmitActivity closes, so the list
        // is reloaded from page 0 and that reply replaces the old rows.
        currentPage = 0;
        requestDataList();
    }

    /**
     * Bit flag tested against the task permission: a permission of 3 gives 3 & 1 = 1 and shows the
     * add button, while 2 gives 0 and leaves the button as the layout defines it.
     */
    private static final int PERMISSION_ADD = 1;

    private void initView(int permission) {
        ivLeft = (ImageView) findViewById(R.id.title_left_btn);
        tvTitle = (TextView) findViewById(R.id.title_center_tv);
        ivRight = (ImageView) findViewById(R.id.title_right_iv);
        llNoContentLogo = (LinearLayout) findViewById(R.id.no_content_layout);
        listView = (RefreshListView) findViewById(R.id.refresh_list_view);

        tvTitle.setText(getBaseApplication().getTaskContent(taskId).getTitle());

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        adapter = new TaskDetailListAdapter(this, dataList, templateData);
        listView.setAdapter(adapter);
        if ((permission & PERMISSION_ADD) == PERMISSION_ADD) {
            ivRight.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onSuccess(String data, int flag) {
        super.onSuccess(data, flag);
        if (flag == ServerHelper.FLAG_GET_TASK_DETAIL_LIST) {
            // Both loading indicators are hidden on any reply to this request, whether or not it
            // carries rows.
            listView.hideFooterView();
            listView.hideHeaderView();
            TaskDetailList dataBean = GsonUtil.Json2Obj(data, TaskDetailList.class);
            // 根据数据更新UI
            if (dataBean != null && dataBean.getData_list() != null && dataBean.getData_list().size() != 0) {
                // 保存版本号
                DataUtil.saveDetailListVersion(getBaseApplication().getTeam().getTeam_id(), taskId, dataBean.getVersion());
                // The server's page_index, not currentPage, decides whether this is a fresh list;
                // only page 0 drops the rows already shown.
                if (dataBean.getPage_index() == 0) {
                    dataList.clear();
                }
                dataList.addAll(dataBean.getData_list());
                currentPage++;
                adapter.notifyDataSetChanged();
            }
            // The empty-state logo depends on the accumulated list, so an empty later page keeps
            // the earlier rows visible and the logo hidden.
            if (dataList == null || dataList.size() == 0) {
                llNoContentLogo.setVisibility(View.VISIBLE);
            } else {
                llNoContentLogo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取投放列表
     */
    private void requestDataList() {
        Map<String, Object> data = new HashMap<>();
        data.put("tid", taskId);
        data.put("team_id", getBaseApplication().getTeam().getTeam_id());
        data.put("page_size", pageSize);
        data.put("page_index", currentPage);
        // The request is only posted when cfgIsNotNull() returns true, and its endpoint comes from
        // the logged-in user's config.
        if (cfgIsNotNull())
            post(ServerHelper.FLAG_GET_TASK_DETAIL_LIST, getBaseApplication().getLoginUser().getCfg().getBusiness_tdata(), data);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
        } else if (id == R.id.title_right_iv) {
            Intent intent = new Intent(TaskDetailListActivity.this, NewSubmitActivity.class);
            intent.putExtra("taskId", taskId);
            startActivity(intent);
        }
    }

    @Override
    protected void refresh(String... str) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskDetailData data = new TaskDetailData();
        data.setTaskId(taskId);
        // position is shifted down by one, so list row 1 reads dataList index 0; the record's
        // fields travel with the task id inside a TaskDetailData extra.
        data.setCommitFieldDataList(dataList.get(position - 1));
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    @Override
    public void onDownPullRefresh() {
        // Resetting to 0 makes the reply carry page_index 0, which clears the list before the
        // fresh rows are added.
        currentPage = 0;
        listView.hideFooterView();
        requestDataList();
    }

    @Override
    public void onLoadingMore() {
        listView.hideHeaderView();
        // currentPage already points past the last page loaded: after pages 0 and 1 it is 2, so
        // this call fetches page 2.
        requestDataList();
    }
}
