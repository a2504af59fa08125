// Stands in for the AOSP date-time picker library's com.android.datetimepicker.date.DatePickerDialog
// (not served): only the members the app calls; the picking is handed on to the framework's
// android.app.DatePickerDialog.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener mCallBack;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	private int mMinYear = 1900;
	private int mMaxYear = 2100;

	public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mCallBack = callBack;
		dialog.mYear = year;
		dialog.mMonth = monthOfYear;
		dialog.mDay = dayOfMonth;
		return dialog;
	}

	/** Takes a Calendar day constant, e.g. Calendar.MONDAY. */
	public void setFirstDayOfWeek(int startOfWeek) {
		mFirstDayOfWeek = startOfWeek;
	}

	/**
	 * No order check here; the library's setYearRange throws IllegalArgumentException when endYear
	 * is not larger than startYear.
	 */
	public void setYearRange(int startYear, int endYear) {
		mMinYear = startYear;
		mMaxYear = endYear;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		DatePicker picker = dialog.getDatePicker();
		picker.setFirstDayOfWeek(mFirstDayOfWeek);

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mMinYear, Calendar.JANUARY, 1);
		picker.setMinDate(calendar.getTimeInMillis());
		calendar.set(mMaxYear, Calendar.DECEMBER, 31);
		picker.setMaxDate(calendar.getTimeInMillis());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		mYear = year;
		mMonth = month;
		mDay = dayOfMonth;
		if (mCallBack != null) {
			mCallBack.onDateSet(this, year, month, dayOfMonth);
		}
	}
}
