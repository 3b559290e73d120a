/*
 * Shows one date in a form row and turns it into submit data. setData sets the title, marking a
 * required field with a red asterisk, resets the value to now and makes a click call selectDate.
 * selectDate opens a Caldroid dialog whose listener, from getDateListener, stores the picked day
 * in selectedDate and shows it. getCommitData turns selectedDate into UTC milliseconds. The
 * protected fields and getDateListener let a subclass change how a pick becomes the value.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.DateUtil;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Form item for one calendar date. It starts at the current day and changes only through the
 * Caldroid dialog; its delete button clears it.
 */
public class DateInputView extends BaseInputItemView implements IformItem{
	protected TaskField fieldInfo;
	
	protected CaldroidFragment dialogCaldroidFragment;
	
	/**
	 * Null after deleteContent; getCommitData reads it to decide between sending a time and type
	 * -1.
	 */
	protected Date selectedDate;
	
	public DateInputView(Context context) {
		this(context, null);
	}

	public DateInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setData(TaskField data) {
		fieldInfo = data;
		if (fieldInfo != null) {
			if (fieldInfo.isRequired()) {
				// The asterisk is always the last character, so the span covers only it: title
				// "Date" gives "Date*" and a red span over [4,5).
				String textString = data.getTitle() + "*";
				//显示红色的*号
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder spannable = new SpannableStringBuilder(textString);
				spannable.setSpan(redSpan, textString.length() - 1, textString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				setTitle(spannable);
			} else {
				setTitle(fieldInfo.getTitle());
			}
		}
		
		// Every call to setData resets the value to the current moment, dropping any earlier pick.
		selectedDate = new Date();
		setContent(DateUtil.getDate("yyyy年MM月dd日", selectedDate));
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateInputView.this.selectDate();
			}
		});
	}

	@Override
	public CommitFieldData getCommitData() {
		CommitFieldData data = new CommitFieldData();
		data.type = fieldInfo.getType();
		data.coid = fieldInfo.getCoid();
		if(selectedDate != null) {
			// The local epoch milliseconds are converted through DateUtil before sending.
			data.data_l = DateUtil.LocalLongToUtcTime(selectedDate.getTime());
		}else {
			// With no date, the item reports type -1 in place of a value.
			data.type = -1;
		}
		return data;
	}
	
	@Override
	public void deleteContent() {
		super.deleteContent();
		// The base class clears the shown text first; nulling the date keeps getCommitData in step
		// with that empty text.
		selectedDate = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	protected CaldroidListener getDateListener() {
		return new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				selectedDate = date;
				setContent(new SimpleDateFormat("yyyy年MM月dd日").format(date));
				// Dismissing with state loss allowed lets the dialog close even if the activity
				// state was already saved.
				dialogCaldroidFragment.dismissAllowingStateLoss();
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
			}
		};
	}
	
	private void selectDate() {
		Calendar calendar = Calendar.getInstance();
		// A new fragment is built on every click, with a fresh listener and today's month.
		dialogCaldroidFragment = null;
		if (dialogCaldroidFragment == null) {
			dialogCaldroidFragment = new CaldroidFragment();
			dialogCaldroidFragment.setCaldroidListener(getDateListener());

			Bundle bundle = new Bundle();
			bundle.putString(CaldroidFragment.DIALOG_TITLE, context.getString(R.string.title_select_date));
			bundle.putInt(CaldroidFragment.YEAR, calendar.get(Calendar.YEAR));
			// Calendar months count from 0 while the Caldroid argument is given plus one, so
			// March, 2 here, is passed as 3.
			bundle.putInt(CaldroidFragment.MONTH, calendar.get(Calendar.MONTH) + 1);
			dialogCaldroidFragment.setArguments(bundle);
			Date date = calendar.getTime();
			// Today's tile is drawn with the green background.
			dialogCaldroidFragment.setBackgroundResourceForDate(R.color.tile_green,date);
		}
		
		try {
			// The dialog is shown only when not already added, visible or being removed; the
			// context must be a FragmentActivity, and any exception from the cast or show is
			// printed and dropped.
			if (!dialogCaldroidFragment.isAdded() && !dialogCaldroidFragment.isVisible() && !dialogCaldroidFragment.isRemoving()) {
				dialogCaldroidFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void postData() {
		
	}

	/* (non-Javadoc)
	 * @see com.talderia.tw.twinterface.IformItem#onSuccess(java.lang.String, int)
	 */
	@Override
	public void onSuccess(String data, int flag) {
		
	}
}
