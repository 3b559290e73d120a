/*
 * Form row for picking a province, city and district. setData sets the title, with a red asterisk
 * when the field is required, and makes a tap on the row open a ProvinceCityDistrictDialog. The
 * dialog's OK listener copies its result into the row's shown text and closes it, and
 * getCommitData submits that text as data_s, or type -1 when it is empty. The view keeps no
 * selection beyond the shown text, so whatever the base class holds as content is what gets
 * submitted.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.provincecitydistrict.ProvinceCityDistrictDialog;
import com.talderia.tw.twinterface.IformItem;

/**
 * 地址三级联动
 */
public class PCDView extends BaseInputItemView implements IformItem {
    private TaskField fieldInfo;

    public PCDView(Context context) {
        this(context, null);
    }

    public PCDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PCDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    @Override
    public void setData(TaskField data) {
        fieldInfo = data;
        if (fieldInfo != null) {
            if (fieldInfo.isRequired()) {
                String textString = data.getTitle() + "*";
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                SpannableStringBuilder b = new SpannableStringBuilder(textString);
                b.setSpan(redSpan, textString.length() - 1, textString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitle(b);
            } else {
                setTitle(fieldInfo.getTitle());
            }
        }
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                choose();
            }
        });
    }

    private void choose() {
        // A new dialog is built on every tap, so an earlier pick is not carried into it.
        final ProvinceCityDistrictDialog dialog = new ProvinceCityDistrictDialog(context);
        dialog.setTitle("请选择省市区");
        dialog.setOnOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this OK path calls setContent, so closing the dialog any other way leaves
                // the shown text as it was.
                setContent(dialog.getResult());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public CommitFieldData getCommitData() {
        CommitFieldData data = new CommitFieldData();
        data.type = fieldInfo.getType();
        data.coid = fieldInfo.getCoid();
        // Empty or null text sets type -1, the same value the other form rows use for an unfilled
        // field.
        if (!TextUtils.isEmpty(getContent())) {
            data.data_s = getContent();
        } else {
            data.type = -1;
        }
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void postData() {
    }

    @Override
    public void onSuccess(String data, int flag) {
    }

}
