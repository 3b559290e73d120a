/*
 * Single-line text row built on the edit-item base class. setData only sets the title, adding a
 * red asterisk when the field is required, and the typed text is read back through getContent.
 * getCommitData converts the text by the base class's inputType, into data_l for long input,
 * data_d for float input and data_s otherwise, and marks empty input with type -1.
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

import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;

/**
 * 单行文本
 */
public class ShortTextView extends BaseEditItemView implements IformItem {
    private TaskField fieldInfo;

    public ShortTextView(Context context) {
        this(context, null);
    }

    public ShortTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortTextView(Context context, AttributeSet attrs, int defStyle) {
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
    }

    @Override
    public CommitFieldData getCommitData() {
        CommitFieldData data = new CommitFieldData();
        data.type = fieldInfo.getType();
        data.coid = fieldInfo.getCoid();
        String inputString = getContent();
        // Long.parseLong throws NumberFormatException on text that is not a whole number, such as
        // "4.2", so this branch needs the edit box to hold only digits for TYPE_LONG; "42" gives
        // data_l 42.
        if (inputType == TYPE_LONG && !TextUtils.isEmpty(inputString)) {
            data.data_l = Long.parseLong(inputString);
        } else if (inputType == TYPE_FLOAT && !TextUtils.isEmpty(inputString)) {
            // Example: "3.5" becomes data_d 3.5; empty text skips both numeric branches and lands
            // in data_s.
            data.data_d = Double.parseDouble(inputString);
        } else {
            data.data_s = inputString;
        }
        // This runs after the value branches, so an empty entry still carries its empty data_s but
        // is flagged unfilled.
        if (TextUtils.isEmpty(inputString)) {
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
