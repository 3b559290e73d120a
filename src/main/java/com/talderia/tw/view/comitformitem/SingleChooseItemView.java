/*
 * Form row for picking one option from the field's option list. setData sets the title, with a red
 * asterisk when the field is required, and makes a tap on the row open choose(), a single-choice
 * dialog with no item preselected. Tapping an item stores its index in selectIndex, shows that
 * option's text and closes the dialog. getCommitData turns a valid index back into the option
 * string, and deleteContent resets the index.
 */
package com.talderia.tw.view.comitformitem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;

/**
 * 单选
 */
public class SingleChooseItemView extends BaseInputItemView implements
        IformItem {
    private TaskField fieldInfo;
    /**
     * -1 means nothing is chosen; any other value is an index into fieldInfo.getOptions().
     */
    private int selectIndex = -1;

    public SingleChooseItemView(Context context) {
        this(context, null);
    }

    public SingleChooseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleChooseItemView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void deleteContent() {
        super.deleteContent();
        // With the index reset, getCommitData reports the field as empty until a new choice is
        // made.
        selectIndex = -1;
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

    @SuppressLint("NewApi")
    private void choose() {
        // Without options there is nothing to pick, so the tap does nothing.
        if (fieldInfo.getOptions() == null || fieldInfo.getOptions().size() == 0) {
            return;
        }

        Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new Builder(context);
        }

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index from 0; -1 is DialogInterface.BUTTON_POSITIVE,
                // and it is skipped so it never becomes the stored index.
                if (which != -1) {
                    selectIndex = which;
                    setContent(fieldInfo.getOptions().get(which));
                }
                // Picking an item closes the dialog at once, so there is no OK button; Cancel
                // closes it without changing the choice.
                dialog.dismiss();
            }
        };
        // Passing -1 as the checked item opens the list with nothing marked, even when a choice
        // was made before.
        builder.setSingleChoiceItems(fieldInfo.getOptions().toArray(new String[fieldInfo.getOptions().size()]), -1, listener);
        builder.setTitle(R.string.title_selection);
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; // 添加动画
        dialog.show();
    }

    @Override
    public CommitFieldData getCommitData() {
        CommitFieldData data = new CommitFieldData();
        data.type = fieldInfo.getType();
        data.coid = fieldInfo.getCoid();
        // An index outside the current options, for example 3 when only two options exist, is
        // reported as empty with type -1.
        if (selectIndex != -1 && fieldInfo.getOptions() != null && selectIndex < fieldInfo.getOptions().size()) {
            data.data_s = fieldInfo.getOptions().get(selectIndex);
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
