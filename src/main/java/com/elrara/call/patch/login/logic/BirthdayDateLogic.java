/*
 * Turns an EditText into a birthday field that opens a date picker when touched and writes the
 * picked date back as yyyy-MM-dd text. The constructor registers itself as the field's touch
 * listener and empties the field. onTouch opens the dialog on ACTION_DOWN, seeding it from the
 * field's text or from today. onDateSet, called by the dialog, formats the chosen date into the
 * field that opened it. mCurrentEditText links the two steps, so onDateSet writes nothing before a
 * dialog has been shown.
 */
package com.elrara.call.patch.login.logic;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elrara.call.comm.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BirthdayDateLogic implements View.OnTouchListener,  DatePickerDialog.OnDateSetListener, DatePicker.OnDateChangedListener{
	private static final String TAG = "BirthdayDateLogic";
	private Context mContext;
	
	private EditText birthday;
	/**
	 * Field that opened the latest dialog and receives its result.
	 */
	private EditText mCurrentEditText;
	private DatePickerDialog datePickerDialog;
	
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	public BirthdayDateLogic(Context context,EditText storeBirthday){
		this.birthday = storeBirthday;
		mContext = context;  
		// A null field gets no touch listener, and calendar is still set below.
		if(storeBirthday != null){
			storeBirthday.setOnTouchListener(this);
			calendar = Calendar.getInstance();
			try {
				new SimpleDateFormat("yyyy-MM-dd");
				storeBirthday.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		calendar = Calendar.getInstance();
	}
	private void showDateDialog(EditText editText) {
		mCurrentEditText = editText;
		String birthday = editText.getText().toString();
		if (!TextUtils.isEmpty(birthday)) {
			// Expects yyyy-MM-dd: "1990-03-07" gives year 1990, month 2, day 7. Text with fewer
			// than three numeric parts throws.
			String[] date = birthday.split("-");
		     year = Integer.parseInt(date[0]);
			 // Month "00" clamps to 0 instead of -1.
			 month = Integer.parseInt(date[1]) - 1 >= 0 ? Integer.parseInt(date[1]) - 1 : 0;
			 day = Integer.parseInt(date[2]);
		} else {
			year = this.calendar.get(Calendar.YEAR);
			// Calendar.MONTH is already zero-based, as the picker expects
			month = this.calendar.get(Calendar.MONTH);
			day = this.calendar.get(Calendar.DAY_OF_MONTH);
		}
		datePickerDialog = new DatePickerDialog(mContext, this,
				year, month, day);
		// init sets the same date again and attaches onDateChanged, which only logs.
		datePickerDialog.getDatePicker().init(year, month, day, this);
		datePickerDialog.show();
	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		LogUtils.debug(TAG,"[onDateSet] " + year + " " + month + " " + day);
		if (mCurrentEditText != null) {
			// The picker's month is zero-based, so (1990, 2, 7) becomes "1990-03-07"; %02d pads
			// month and day.
			mCurrentEditText.setText(year + "-"
					+ String.format("%02d", (month + 1)) + "-"
					+ String.format("%02d", day));			
		}
	}
	
	/**
	 * Returns true unconditionally, and the declared ParseException is never thrown here.
	 */
	public boolean isCanQuery() throws ParseException{
			return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
				// The cast holds because the constructor registers this listener only on an
				// EditText.
				showDateDialog((EditText)v);
		      // Consuming ACTION_DOWN returns true; every other action returns false.
		      flag = true;
			break;

		default:
			break;
		}
		return flag;
	}
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		LogUtils.debug(TAG,"[onDateChanged] " + year + " " + monthOfYear + " " + dayOfMonth);
	}
	
}
