/*
 * Drives a start/end pair of date fields in yyyy-MM-dd form: the constructor pre-fills them,
 * clicking either one opens a date picker seeded from its text, and isCanQuery checks the range
 * before a query. The type flag selects the window, where 0 means a 15-day range and any other
 * value a one-year range. mCurrentEditText remembers which field opened the picker, so onDateSet
 * writes the chosen date back into that same field.
 */
package com.elrara.call.member.logic;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TwoDateLogic implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private EditText startDate, endDate;
	private Context mContext;
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private DatePickerDialog datePickerDialog;
	private EditText mCurrentEditText;
	/**
	 * 0 selects the 15-day window and any other value the 365-day window, both for the pre-filled
	 * start date and in isCanQuery.
	 */
	private int type = 0;
	
	public TwoDateLogic(Context context, EditText startDate, EditText endDate, int type) {
		this.startDate = startDate;
		this.mContext = context;
		this.endDate = endDate;
		this.type = type;
		
		if (startDate != null) {
			this.startDate.setOnClickListener(this);
			
			calendar = Calendar.getInstance();
			
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

				Date curDate = new Date(System.currentTimeMillis());
				
				// Formatting and then parsing today's date truncates it to local midnight;
				// dividing by 1000 gives seconds, so the day offsets below are subtracted in
				// seconds before scaling back to milliseconds.
				long today = formatter.parse(formatter.format(curDate)).getTime()/1000L;
				
				if (type == 0) {
					//默认近15天的日期
					today = (today - 14*24*60*60)*1000;

					startDate.setText(formatter.format(today));
				} else {
					// 364 days back from today, counting both ends, makes start and end span 365
					// calendar days, just as the 14-day offset above gives 15.
					today = (today - 364*24*60*60)*1000;

					startDate.setText(formatter.format(today));
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		if (endDate != null) {
			this.endDate.setOnClickListener(this);
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			// The end field defaults to today's date.
			this.endDate.setText(formatter.format(curDate));
		}
		
		// Recreated here whatever startDate is, so it exists even when startDate is null; it
		// supplies today's date for fields with empty text.
		calendar = Calendar.getInstance();
	}
	
	@Override
	public void onClick(View v) {
		// Only the two EditText fields register this listener, so the cast holds.
		showDateDialog((EditText) v);
	}
	
	private void showDateDialog(EditText mEditText) {
		mCurrentEditText = mEditText;
		String date = mEditText.getText().toString();

		if (!TextUtils.isEmpty(date)) {
			// The text must be yyyy-MM-dd; picker months are 0-based, so 1 is subtracted and the
			// result is clamped at 0. A month part of 03 gives picker month 2, and 00 would give
			// -1, clamped to 0.
			String[] strDates = date.split("-");
			year = Integer.parseInt(strDates[0]);
			month = Integer.parseInt(strDates[1]) - 1 >= 0 ? Integer.parseInt(strDates[1]) - 1 : 0;
			day = Integer.parseInt(strDates[2]);
		} else {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		
		datePickerDialog = new DatePickerDialog(mContext, this, year, month, day);
		
		datePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (mCurrentEditText != null) {
			// Months arrive 0-based, so 1 is added; month and day are zero-padded to match the
			// yyyy-MM-dd form that showDateDialog and isCanQuery parse.
			mCurrentEditText.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-"
					+ String.format("%02d", dayOfMonth));
		}
	}
	
	/**
	 * Returns true only when both fields are filled, the span fits the window and start is not
	 * after end; otherwise it shows a toast naming the failure and returns false. A ParseException
	 * reaches the caller if a field holds text that is not yyyy-MM-dd.
	 */
	public boolean isCanQuery() throws ParseException {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		
		String start = startDate.getText().toString();
		String end = endDate.getText().toString();
		
		if (TextUtils.isEmpty(start)) {
			Toast.makeText(mContext, "开始时间不能为空!", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(end)) {
			Toast.makeText(mContext, "结束时间不能为空!", Toast.LENGTH_LONG).show();
		} else if (type == 0 && myFormatter.parse(end).getTime() - myFormatter.parse(start).getTime() > 15*24*60*60*1000L) {
			Toast.makeText(mContext, "结束时间不能大于初始时间15天!", Toast.LENGTH_LONG).show();
		} else if (type != 0 && myFormatter.parse(end).getTime() - myFormatter.parse(start).getTime() > 365*24*60*60*1000L) {
			Toast.makeText(mContext, "结束时间不能大于初始时间一年!", Toast.LENGTH_LONG).show();
		} else if (myFormatter.parse(start).getTime() <= myFormatter.parse(end).getTime()) {
			return true;
		} else {
			Toast.makeText(mContext, "结束时间不能大于初始时间!", Toast.LENGTH_LONG).show();
		}
		return false;
	}

}
