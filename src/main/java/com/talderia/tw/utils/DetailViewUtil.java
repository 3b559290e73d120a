/*
 * Builds a detail row for one submitted field, a title over its content, using the same type
 * numbers as DetailListViewUtil. getFieldView chooses the content by type, and text rows go
 * through getTextView into the two-line layout. Type 15 instead becomes a vertical column of
 * images loaded from the logged-in user's download prefix, and type 24 becomes an approval label.
 * Types 16 to 18, shown as text by the list version, fall to default here and give null, as does
 * any other unlisted type.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.CommitFieldData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DetailViewUtil {
    public static View getFieldView(Context context, String title, CommitFieldData field,
            int order) {
        View view = null;
        switch (field.type) {
            case 1:
                view = getTextView(context, title, field.addr, order);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 12:
            case 13:
            case 14:
                view = getTextView(context, title, field.data_s, order);
                break;
            // 时间
            case 6:
                view = getTextView(context, title, DateUtil.UtcTimeToLocalString((int) field.data_l, "HH:mm"), order);
                break;
            // 日期
            case 7:
                view = getTextView(context, title, DateUtil.UtcTimeToLocalString((int) field.data_l, "yyyy-MM-dd"),
                        order);
                break;
            // 日期时间
            case 8:
                view = getTextView(context, title,
                        DateUtil.UtcTimeToLocalString((int) field.data_l, "yyyy-MM-dd HH:mm"), order);
                break;
            case 11:
            case 9:
                view = getTextView(context, title, String.valueOf(field.data_d), order);
                break;
            case 10:
                view = getTextView(context, title, String.valueOf(field.data_l), order);
                break;
            // 图片，多张以@分隔
            case 15:
                // data_s holds image paths separated by @. The result is null when it is empty or
                // no download prefix is available.
                view = getImageLayout(context, field.data_s);
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                view = getTextView(context, title, field.name, order);
                break;
            case 24:
                view = getApproveView(context, title, field.data_l, order);
                break;
            default:
                break;
        }
        return view;
    }

    private static View getTextView(Context context, String title, String content, int order) {
        // Every text row uses the two-line layout.
        return generateTwoLineText(context, title, content);
    }

    /**
     * 单行显示标题和内容
     */
    private static View generateOneLineText(Context context, String title, String content) {
        // Joins title and content with a full-width colon in a single TextView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.detail_one_line_view_layout, null);
        TextView textView = (TextView) rootView.findViewById(R.id.title_text_view);
        textView.setText(title + "：" + content);
        return rootView;
    }

    private static View generateTwoLineText(Context context, String title, String content) {
        // With a null parent, the layout_ attributes on the inflated root are dropped, so the
        // container the row is added to sets its size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.detail_two_line_view_layout, null);
        TextView tvtitle = (TextView) rootView.findViewById(R.id.title);
        TextView tvcontent = (TextView) rootView.findViewById(R.id.content);

        tvtitle.setText(title);
        tvcontent.setText(content);


        return rootView;
    }

    private static View getImageLayout(Context context, String imagePaths) {
        LinearLayout parent = null;
        if (!TextUtils.isEmpty(imagePaths)) {
            String ossDownload = null;
            // Each link of the chain is null-checked; without a logged-in user or its config,
            // nothing is shown and null is returned.
            if (BaseApplication.getInstance().getLoginUser() != null
                    && BaseApplication.getInstance().getLoginUser().getCfg() != null) {
                ossDownload = BaseApplication.getInstance().getLoginUser().getCfg().getOss_download();
            }
            if (ossDownload != null) {
                String[] imagearr = imagePaths.split("@");
                parent = new LinearLayout(context);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Padding is in raw pixels, not dp.
                parent.setPadding(0, 0, 0, 30);
                parent.setOrientation(LinearLayout.VERTICAL);
                parent.setBackgroundColor(context.getResources().getColor(R.color.text_white));
                parent.setLayoutParams(linearParams);
                for (String imagePath : imagearr) {
                    // Each path is appended directly to the prefix, giving e.g. prefix + "a.jpg".
                    parent.addView(getImageView(context, ossDownload + imagePath));
                }
            }
        }
        return parent;
    }


    private static ImageView getImageView(Context context, String imagePath) {
        Resources res = context.getResources();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = res.getDimensionPixelSize(R.dimen.task_detail_list_margin_top);
        params.leftMargin = res.getDimensionPixelSize(R.dimen.one_line_view_text_margin_left);
        params.rightMargin = res.getDimensionPixelSize(R.dimen.one_line_view_text_margin_left);

        // 设置ImageView的参数
        imageView.setLayoutParams(params);
        // Images are cached in memory and on disk, stretched to the view's bounds, and decoded as
        // RGB_565 (two bytes per pixel, no alpha) to reduce memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Loading is asynchronous. ImageLoader must already be initialised with a configuration,
        // or the library throws.
        ImageLoader.getInstance().displayImage(imagePath, imageView, options);

        return imageView;
    }

    private static View getApproveView(Context context, String title, long data, int order) {
        String showText = "";
        switch ((int) data) {
            // 审批中
            case 0:
                showText = "审核中";
                break;
            // 已通过
            case 1:
                showText = "已通过";
                break;
            // 驳回
            case 2:
                showText = "驳回";
                break;
            default:
                break;
        }
        // Unknown status values give a row with the title and empty content.
        return getTextView(context, title, showText, order);
    }
}
