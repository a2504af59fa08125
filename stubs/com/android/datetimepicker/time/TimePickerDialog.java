// Stands in for the AOSP date-time picker library's com.android.datetimepicker.time.TimePickerDialog
// (not served): only the members the app calls; the picking is handed on to the framework's
// android.app.TimePickerDialog.
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

	public interface OnTimeSetListener {
		/** view is always null here: the framework picker has no RadialPickerLayout. */
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener mCallback;
	private int mHour;
	private int mMinute;
	private boolean mIs24HourMode;
	private boolean mThemeDark;

	public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.mCallback = callback;
		dialog.mHour = hourOfDay;
		dialog.mMinute = minute;
		dialog.mIs24HourMode = is24HourMode;
		return dialog;
	}

	public void setThemeDark(boolean dark) {
		mThemeDark = dark;
	}

	public void setStartTime(int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new android.app.TimePickerDialog(getActivity(),
				mThemeDark ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT,
				this, mHour, mMinute, mIs24HourMode);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		if (mCallback != null) {
			mCallback.onTimeSet(null, hourOfDay, minute);
		}
	}
}
