/*
 * Form field for a time of day. setData sets the title, with a red asterisk when required, fills
 * in the current time and makes a tap open a 24-hour picker. The picked hour and minute are put on
 * today's date. getCommitData sends that time, or type -1 once deleteContent has cleared it.
 */
package com.talderia.tw.view.comitformitem;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.DateUtil;

import java.util.Date;

/**
 * 时间：今天的某个时分，默认为当前时间。
 */
public class TimeInputView extends BaseInputItemView implements IformItem {
	private TaskField fieldInfo;
	private Date selectedDate;

	public TimeInputView(Context context) {
		this(context, null);
	}

	public TimeInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeInputView(Context context, AttributeSet attrs, int defStyle) {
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
		// The default keeps the current seconds and milliseconds rather than a whole minute.
		selectedDate = new Date();
		setContent(DateUtil.getDate("HH:mm", selectedDate));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
	}

	@Override
	public void deleteContent() {
		super.deleteContent();
		selectedDate = null;
	}

	private void selectTime() {
		// After deleteContent the picker opens at the current time, because the cleared value is
		// null.
		Date shown = selectedDate != null ? selectedDate : new Date();
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The date is always today, not the day chosen earlier, and the setters keep the
				// current seconds: picking 09:30 at 14:05:17 gives today at 09:30:17.
				Date date = new Date();
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				selectedDate = date;
				setContent(DateUtil.getDate("HH:mm", selectedDate));
			}
		};
		// true asks for the 24-hour layout, which matches the HH:mm text.
		new TimePickerDialog(context, timeListener, shown.getHours(), shown.getMinutes(), true).show();
	}

	@Override
	public CommitFieldData getCommitData() {
		CommitFieldData data = new CommitFieldData();
		data.type = fieldInfo.getType();
		data.coid = fieldInfo.getCoid();
		// With no time chosen, type becomes -1 and data_l stays unset.
		if (selectedDate != null) {
			data.data_l = DateUtil.LocalLongToUtcTime(selectedDate.getTime());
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
