/*
 * Builds a compact TextView for one submitted field, choosing the shown text from the field's
 * numeric type. getFieldView picks the value (addr, data_s, a time formatted from data_l, data_d,
 * data_l, name or an approval label). getTextView picks the style from order, and generateTextView
 * creates the view with LinearLayout parameters.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;

public class DetailListViewUtil {
    public static View getFieldView(Context context, String title, CommitFieldData field,
            int order) {
        View view = null;
        // Types not listed, such as 0 or 23, leave view null, and that null is returned.
        switch (field.type) {
            case 1:
                view = getTextView(context, field.addr, order);
                break;
            case 3:
            case 4:
            case 5:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 2:
                view = getTextView(context, field.data_s, order);
                break;
            // 时间
            case 6:
                // data_l is cast to int and read as offset-shifted seconds by
                // UtcTimeToLocalString, then shown as hours and minutes in the default zone.
                view = getTextView(context, DateUtil.UtcTimeToLocalString((int) field.data_l, "HH:mm"), order);
                break;
            // 日期
            case 7:
                view = getTextView(context, DateUtil.UtcTimeToLocalString((int) field.data_l, "yyyy-MM-dd"), order);
                break;
            // 日期时间
            case 8:
                view = getTextView(context, DateUtil.UtcTimeToLocalString((int) field.data_l, "yyyy-MM-dd HH:mm"),
                        order);
                break;
            case 11:
            case 9:
                view = getTextView(context, String.valueOf(field.data_d), order);
                break;
            case 10:
                view = getTextView(context, String.valueOf(field.data_l), order);
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                view = getTextView(context, field.name, order);
                break;
            case 24:
                // An empty title is passed, so only the status label is shown.
                view = getApproveView(context, "", field.data_l, order);
                break;
            default:
                break;
        }
        return view;
    }

    private static TextView getTextView(Context context, String text, int order) {
        // Order 0 is the first row: 15 sp in the title colour with no top margin. Every later row
        // is 12 sp grey with a top margin.
        if (order == 0) {
            return generateTextView(context, text, 15, R.color.title_bg_black, order);
        } else {
            return generateTextView(context, text, 12, R.color.text_gray, order);
        }
    }

    private static TextView generateTextView(Context context, String text, int textSize, int textColorId, int order) {
        Resources res = context.getResources();
        TextView textView = new TextView(context);

        textView.setTextSize(textSize);
        // Text beyond two lines is not shown.
        textView.setMaxLines(2);
        textView.setTextColor(res.getColor(textColorId));

        // These parameters take effect only when the view is added to a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (order != 0) {
            params.topMargin = res.getDimensionPixelSize(R.dimen.task_detail_list_margin_top);
        }
        textView.setLayoutParams(params);
        textView.setText(text);

        return textView;
    }


    private static View getApproveView(Context context, String title, long data, int order) {
        String showText = title;
        // Status values other than 0, 1 and 2 leave the text equal to the title.
        switch ((int) data) {
            case 0:
                showText += "审核中";
                break;
            case 1:
                showText += "已通过";
                break;
            case 2:
                showText += "驳回";
                break;

            default:
                break;
        }

        return getTextView(context, showText, order);
    }
}
