/*
 * Replacement for Caldroid's CaldroidFragment (com.roomorama.caldroid, not served): a month-grid
 * date picker shown as a dialog. Arguments DIALOG_TITLE, YEAR and MONTH (1 to 12, default the
 * current month). The views are built in code: a month/year title between previous and next
 * buttons, a row of weekday names (Sunday first) and one row of seven day cells per week.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CaldroidFragment extends DialogFragment {

    public static final String DIALOG_TITLE = "dialogTitle";
    public static final String YEAR = "year";
    public static final String MONTH = "month";

    /**
     * These weekday names are fixed Chinese text with Sunday always first, unlike Caldroid, which
     * takes the names from the device locale and lets START_DAY_OF_WEEK choose the first day.
     */
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private CaldroidListener caldroidListener;
    private final Map<Long, Integer> backgroundForDate = new HashMap<Long, Integer>();
    private int year;
    private int month;
    private TextView monthTitle;
    private LinearLayout weeks;

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /** Gives the cell of the date's day this background (a drawable or color resource). */
    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        backgroundForDate.put(startOfDay(date).getTime(), backgroundRes);
    }

    /** Closes the dialog; the fragment is then removed even after the activity saved its state. */
    public void dismissAllowingStateLoss() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Calendar now = Calendar.getInstance();
        // Only YEAR, MONTH and DIALOG_TITLE are read, so Caldroid's other arguments have no effect
        // here. Months also change only through the two buttons, unlike Caldroid, which also pages
        // by swiping.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        year = args.getInt(YEAR, now.get(Calendar.YEAR));
        month = args.getInt(MONTH, now.get(Calendar.MONTH) + 1);
        if (getDialog() != null && args.getString(DIALOG_TITLE) != null) {
            getDialog().setTitle(args.getString(DIALOG_TITLE));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextSize(18);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        header.addView(prev);
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        root.addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        for (String name : WEEKDAYS) {
            weekdays.addView(cell(context, name), new LinearLayout.LayoutParams(0, dp(32), 1));
        }
        root.addView(weekdays);

        weeks = new LinearLayout(context);
        weeks.setOrientation(LinearLayout.VERTICAL);
        root.addView(weeks);
        fillMonth();

        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
        return root;
    }

    private void changeMonth(int delta) {
        month += delta;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        fillMonth();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    private void fillMonth() {
        Context context = getActivity();
        // The title is always built as year, 年, month, 月, unlike Caldroid, which formats the month
        // and year with the device locale.
        monthTitle.setText(year + "年" + month + "月");
        weeks.removeAllViews();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // Only the weeks the month touches are drawn, and cells outside the month stay blank. For
        // example, a 28-day month starting on Sunday gets just 4 rows. This differs from Caldroid,
        // which by default fills six weeks with greyed dates from the neighbouring months.
        for (int i = 0; i < (offset + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                weeks.addView(row);
            }
            int day = i - offset + 1;
            TextView cell = cell(context, day >= 1 && day <= days ? String.valueOf(day) : "");
            row.addView(cell, new LinearLayout.LayoutParams(0, dp(40), 1));
            if (day < 1 || day > days) {
                continue;
            }
            Calendar c = (Calendar) first.clone();
            c.set(Calendar.DAY_OF_MONTH, day);
            final Date date = c.getTime();
            Integer background = backgroundForDate.get(date.getTime());
            if (background != null) {
                cell.setBackgroundResource(background);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (caldroidListener != null) {
                        caldroidListener.onSelectDate(date, v);
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (caldroidListener != null) {
                        caldroidListener.onLongClickDate(date, v);
                    }
                    return true;
                }
            });
        }
    }

    private TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
