package com.talderia.tw.view.comitformitem;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.talderia.tw.bean.TaskField;
import com.talderia.tw.utils.DateUtil;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;

/**
 * Date-and-time item: after a day is picked, a 24-hour time dialog sets the hour and minute on
 * that same Date.
 */
public class DateTimeInputView extends DateInputView {
	public DateTimeInputView(Context context) {
		this(context, null);
	}

	public DateTimeInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateTimeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setData(TaskField data) {
		super.setData(data);
		// Overwrites the date-only text from super.setData so the first value also shows the time.
		setContent(DateUtil.getDate("yyyy年MM月dd日 HH:mm", selectedDate));
	}

	@Override
	protected CaldroidListener getDateListener() {
		return new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// The picked day becomes the value only once a time is set for it, so cancelling
				// the time dialog leaves the value and its text as they were.
				selectTime(date);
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
	
	private void selectTime(final Date date) {
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Edits the picked Date in place, which then becomes the value.
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				selectedDate = date;
				
				setContent(DateUtil.getDate("yyyy年MM月dd日 HH:mm", selectedDate));
			}
		};

		TimePickerDialog timerDlg = new TimePickerDialog(context, timeListener,date.getHours(), date.getMinutes(), true);
		timerDlg.show();
	}
}
