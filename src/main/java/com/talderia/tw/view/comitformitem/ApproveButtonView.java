/*
 * Approve/reject form item. setData builds a commit record for the field, and each button click
 * writes its choice into that record and then asks the registered listener to post. getCommitData
 * returns that same object, so it always holds the latest choice. setData must run before any
 * click, since onClick writes into the record it creates.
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

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;

public class ApproveButtonView extends LinearLayout implements IformItem, View.OnClickListener {

    protected Context context;

    private TaskField fieldInfo;
    private CommitFieldData commitdata;
    private AppoveListener listener;
    private Button btn_yes, btn_no;

    public ApproveButtonView(Context c) {
        this(c, null);
    }

    public ApproveButtonView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    @SuppressLint("NewApi")
    public ApproveButtonView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context = c;
        LayoutInflater.from(context).inflate(R.layout.view_approve_button_layout, this);

        btn_yes = (Button) findViewById(R.id.btn_left);
        btn_no = (Button) findViewById(R.id.btn_right);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
    }

    public void setListener(AppoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(TaskField data) {
        fieldInfo = data;
        commitdata = new CommitFieldData();
        commitdata.type = fieldInfo.getType();
        commitdata.coid = fieldInfo.getCoid();
        // 0 means no choice yet; a left click sets 1 and a right click sets 2.
        commitdata.data_l = 0;
    }

    @Override
    public CommitFieldData getCommitData() {
        return this.commitdata;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void postData() {

    }

    @Override
    public void onSuccess(String response, int type) {

    }

    @Override
    public void onClick(View v) {
        // The record is changed in place before onPost fires, so the listener can read the chosen
        // value from getCommitData straight away.
        int id = v.getId();
        if (id == R.id.btn_left) {
            commitdata.data_l = 1;
        } else if (id == R.id.btn_right) {
            commitdata.data_l = 2;
        }
        // Without a listener the choice is still recorded, but nothing is posted.
        if (listener != null) {
            listener.onPost();
        }
    }


    public interface AppoveListener {
        void onPost();
    }

}
