/*
 * Form row that lets the user tick several options from the field's option list and reports the
 * ticked ones for submission. setData stores the field, marks a required title with a red trailing
 * asterisk, sizes the checked array to the option count and makes a tap on the row open choose().
 * choose shows a multi-choice dialog over a copy of checked, and OK writes the copy back and shows
 * the ticked options joined with full-width commas. getCommitData rebuilds the submitted string
 * from checked, joining options with "@", and deleteContent clears every tick.
 */
package com.talderia.tw.view.comitformitem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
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
 * 多选。
 */
public class MultiChooseItemView extends BaseInputItemView implements IformItem {
    private TaskField fieldInfo;
    /**
     * One flag per option, at the same index as in fieldInfo.getOptions(); it stays null when the
     * field has no options, and then getCommitData leaves data_s unset.
     */
    private boolean[] checked;

    public MultiChooseItemView(Context context) {
        this(context, null);
    }

    public MultiChooseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiChooseItemView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void deleteContent() {
        super.deleteContent();
        // With no options there is no array to clear; the shown text is still cleared by the base
        // class call above.
        if (checked == null) {
            return;
        }
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

    @Override
    public void setData(TaskField data) {
        fieldInfo = data;
        if (fieldInfo != null) {
            if (fieldInfo.isRequired()) {
                String textString = data.getTitle() + "*";
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                SpannableStringBuilder b = new SpannableStringBuilder(textString);
                // The span covers only the last character, so just the appended asterisk turns red
                // while the title keeps its normal colour.
                b.setSpan(redSpan, textString.length() - 1, textString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitle(b);
            } else {
                setTitle(fieldInfo.getTitle());
            }
        }
        if (fieldInfo.getOptions() != null && fieldInfo.getOptions().size() != 0) {
            // A new array is made on each setData call, so ticks from an earlier call are dropped.
            checked = new boolean[fieldInfo.getOptions().size()];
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
        if (fieldInfo.getOptions() == null || fieldInfo.getOptions().size() == 0) {
            return;
        }
        Builder builder;
        // The themed Builder constructor exists only from Honeycomb on, so older versions fall
        // back to the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new Builder(context);
        }

        // Ticks go into a copy of checked while the dialog is open. Only OK keeps them and
        // refreshes the shown text, so closing without OK leaves both as they were.
        final boolean[] ticks = checked == null ? null : checked.clone();
        final OnMultiChoiceClickListener listener = new OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                if (ticks != null) {
                    ticks[which] = isChecked;
                }
            }
        };

        // The dialog opens with the copy's ticks, and each tap writes back into that copy through
        // the listener.
        builder.setMultiChoiceItems(fieldInfo.getOptions().toArray(new String[fieldInfo.getOptions().size()]), ticks, listener);
        builder.setTitle(R.string.title_selection);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checked = ticks;
                String show = "";
                // Example: options [A, B, C] with A and C ticked show "A，C，", keeping the trailing
                // comma.
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        show += fieldInfo.getOptions().get(i) + "，";
                    }
                }
                setContent(show);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; // 添加动画
        dialog.show();
    }

    @Override
    public CommitFieldData getCommitData() {
        CommitFieldData data = new CommitFieldData();
        data.type = fieldInfo.getType();
        data.coid = fieldInfo.getCoid();

        if (checked != null && fieldInfo.getOptions() != null) {
            String ret = "";
            // Example: options [A, B, C] with A and C ticked build "A@C@", which the trim below
            // turns into "A@C".
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    ret += fieldInfo.getOptions().get(i) + "@";
                }
            }
            if (ret.endsWith("@")) {
                ret = ret.substring(0, ret.length() - 1);
            }
            data.data_s = ret;
        }

        // With nothing ticked the string is empty, not null, so type -1 is set here only when
        // checked or the options are null.
        if (data.data_s == null) {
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
