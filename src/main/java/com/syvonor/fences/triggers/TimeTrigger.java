/*
 * An alarm-driven trigger. `edit` shows a dialog whose date, time and recurrence buttons all act
 * on the shared `mTime`, and `TimeConfirmListener` completes the save. `activate` calls
 * `scheduleAlarm`, which finds the next occurrence (a one-shot time or an expansion of the
 * recurrence rule) and sets an RTC alarm whose broadcast carries this trigger's row id. `matches`
 * compares that id. The transient fields hold UI and context state, and `mContext` must be set
 * before any formatting method runs.
 */
package com.syvonor.fences.triggers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.Preferences;
import com.syvonor.fences.R;
import com.syvonor.fences.triggers.receivers.TimeTriggerReceiver;
import com.syvonor.fences.ui.RecurrencePickerDialog;

import recurrence.RecurrenceException;
import recurrence.RecurrenceProcessor;
import recurrence.RecurrenceRule;
import recurrence.RecurrenceSet;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeTrigger extends Trigger {
	/**
	 * Set by `edit`, `createView` and `scheduleAlarm`; read by the formatting methods and
	 * `setupRecurrenceButton`.
	 */
	transient Context mContext;
	/**
	 * A null or empty rule means a one-shot time.
	 */
	String mReoccuringRule;
	/**
	 * Zero means no time has been chosen yet, and `edit` then proposes one minute from now.
	 */
	private long mNextTimeMillis;
	/**
	 * Start date for expanding the rule, so a rule with its own end is counted from a fixed point.
	 */
	long mStartTimeMillis;

	private transient RecurrenceRule mRecurrence = new RecurrenceRule();
	transient Button mTimeButton;
	private transient Button mRecurrenceButton;
	transient Button mDateButton;
	/**
	 * Working copy of the chosen time; `save` copies it into `mNextTimeMillis`.
	 */
	transient Time mTime;

	transient com.android.datetimepicker.time.TimePickerDialog mTimePicker;
	transient com.android.datetimepicker.date.DatePickerDialog mDatePicker;

	/**
	 * Maps Time day constants to Calendar day constants, e.g. Time.SUNDAY (0) becomes
	 * Calendar.SUNDAY (1).
	 */
	public static int toCalendarDay(int timeDay) {
		switch (timeDay) {
		case Time.SUNDAY:
			return Calendar.SUNDAY;
		case Time.MONDAY:
			return Calendar.MONDAY;
		case Time.TUESDAY:
			return Calendar.TUESDAY;
		case Time.WEDNESDAY:
			return Calendar.WEDNESDAY;
		case Time.THURSDAY:
			return Calendar.THURSDAY;
		case Time.FRIDAY:
			return Calendar.FRIDAY;
		case Time.SATURDAY:
			return Calendar.SATURDAY;
		default:
			throw new IllegalArgumentException("Argument must be between Time.SUNDAY and Time.SATURDAY");
		}
	}

	private String formatDateTime(long when, boolean showYear) {
		int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;

		if (showYear) {
			flags |= DateUtils.FORMAT_SHOW_YEAR;
		}

		// Locking on the `TimeZone` class serializes this with the same block in `formatTime`.
		// Setting the default to null afterwards makes the next `getDefault` read the system zone
		// again.
		synchronized (TimeZone.class) {
			TimeZone.setDefault(TimeZone.getDefault());

			String ret = DateUtils.formatDateTime(this.mContext, when, flags);

			TimeZone.setDefault(null);

			return ret;
		}
	}

	/**
	 * Returns whether a future occurrence exists. A one-shot time only checks that `mTime` is
	 * after now. A recurring rule stores the first expanded occurrence in `mTime` and
	 * `mNextTimeMillis` and saves it.
	 */
	private boolean updateNextOccurrence(Context context) {
		boolean next = false;

		if (this.mReoccuringRule == null) {
			Time now = new Time();
			now.setToNow();

			next = mTime.after(now);
		} else {
			RecurrenceProcessor processor = new RecurrenceProcessor();

			mRecurrence.parse(mReoccuringRule);

			// An open-ended rule is limited to two occurrences counted from the current one, so the
			// expansion stays finite yet still finds the next one after now; a rule with its own
			// end is counted from the start time, so its count is not restarted at each firing.
			boolean openEnded = mRecurrence.until == null && mRecurrence.count == 0;
			if (openEnded) {
				mRecurrence.count = 2;
			}

			Time time = new Time();
			time.set(mStartTimeMillis);

			mRecurrence.setStartDate(time);

			RecurrenceSet recurrence = new RecurrenceSet(mRecurrence.toString(), null, null, null);

			// The lower bound is one minute ahead, so an occurrence within the next minute, such
			// as the one just fired, is not scheduled again.
			long now = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

			long [] dateRes;

			try {
				dateRes = processor.expand(openEnded ? mTime : time, recurrence, now, -1);
			} catch (RecurrenceException e) {
				// A rule that fails to parse or expand counts as having no next occurrence, so
				// `scheduleAlarm` deletes the trigger.
				return next;
			}

			if (dateRes.length < 1) {
				next = false;
			} else {
				// The first element is the earliest occurrence from the lower bound on; `save`
				// then recomputes `mNextTimeMillis` from `mTime`, giving the same value.
				mNextTimeMillis = dateRes[0];
				mTime.set(dateRes[0]);

				save(context);

				next = true;
			}
		}

		return next;
	}

	/**
	 * Any first day of week other than Saturday or Monday falls back to Sunday.
	 */
	public static int getFirstDayOfWeekIndex() {
		Calendar calendar = Calendar.getInstance();

		int firstDay = calendar.getFirstDayOfWeek();

		if (firstDay == Calendar.SATURDAY) {
			return Time.SATURDAY;
		} else if (firstDay == Calendar.MONDAY) {
			return Time.MONDAY;
		}

		return Time.SUNDAY;
	}

	/**
	 * For a Monday-first locale, Time.MONDAY (1) becomes Calendar.MONDAY (2).
	 */
	public static int getDefaultWeekDay() {
		return toCalendarDay(getFirstDayOfWeekIndex());
	}

	String formatDate(long when) {
		return formatDateTime(when, true);
	}

	@Override
	public void activate(Context context) {
		scheduleAlarm(context);
	}

	@Override
	public void edit(Context context, final long profileId) {
		mContext = context;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.time_dialog_title);

		View item = View.inflate(context, R.layout.time_item, null);

		mTimeButton = (Button) item.findViewById(R.id.time);
		mDateButton = (Button) item.findViewById(R.id.date);
		mRecurrenceButton = (Button) item.findViewById(R.id.reoccuring);

		mTime = new Time();

		if (this.mNextTimeMillis == 0) {
			Calendar calendar = Calendar.getInstance();
			// One minute ahead with the seconds zeroed; for example, 10:15:42 becomes 10:16:00.
			calendar.setTimeInMillis(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES));
			calendar.set(Calendar.SECOND, 0);

			mTime.set(calendar.getTimeInMillis());
		} else {
			mTime.set(this.mNextTimeMillis);
		}

		// This must come after `mContext` and `mTime` are set, since it reads both.
		setupRecurrenceButton();

		// Both listeners share `mTime`, so a picked time or date changes the same object the
		// confirm listener later saves.
		mTimeButton.setOnClickListener(new TimeClickListener(this, mTime));
		mDateButton.setOnClickListener(new DateClickListener(this, mTime));

		mDateButton.setText(formatDate(mTime.toMillis(true)));
		mTimeButton.setText(formatTime(mTime.toMillis(true)));

		builder.setView(item);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.save, new TimeConfirmListener(this, context, profileId));

		builder.create().show();
	}

	@Override
	public boolean matches(Context context, Bundle params) {
		// The alarm broadcast carries this trigger's row id under "id" (see `scheduleAlarm`).
		return params.getLong("id") == getRowId();
	}

	String formatTime(long when) {
		int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;

		// The app's `time_format` preference wins; when it is unset, the system 24-hour setting
		// decides.
		if (Preferences.getBoolean(mContext, "time_format",
				DateFormat.is24HourFormat(mContext))) {
			flags |= DateUtils.FORMAT_24HOUR;
		} else {
			flags |= DateUtils.FORMAT_12HOUR;
		}

		synchronized (TimeZone.class) {
			TimeZone.setDefault(TimeZone.getDefault());

			String ret = DateUtils.formatDateTime(this.mContext, when, flags);

			TimeZone.setDefault(null);

			return ret;
		}
	}

	public void scheduleAlarm(Context context) {
		mContext = context;
		// Rebuilds `mTime` from the stored millis, because the transient field may be unset here
		// and `updateNextOccurrence` reads it.
		mTime = new Time();
		mTime.set(mNextTimeMillis);

		// When no future occurrence is left, the trigger is deleted and no alarm is set.
		if (!updateNextOccurrence(context)) {
			delete(context);
			return;
		}

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, TimeTriggerReceiver.class);

		Bundle params = new Bundle();
		params.putLong("id", getRowId());

		intent.putExtras(params);

		// Using the row id as the request code keeps each trigger's alarm separate, and
		// `FLAG_CANCEL_CURRENT` replaces this trigger's earlier pending intent when it is
		// rescheduled.
		PendingIntent pending = PendingIntent.getBroadcast(context, (int) getRowId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// An RTC alarm does not wake the device; it is delivered the next time the device is
		// awake.
		mgr.set(AlarmManager.RTC, this.mNextTimeMillis, pending);
	}

	@Override
	public int getTitleRes() {
		return R.string.time;
	}

	@Override
	public boolean save(Context context) {
		// `mTime` must be set before this is called, since the stored time is taken from it.
		mNextTimeMillis = mTime.toMillis(true);

		return super.save(context);
	}

	@Override
	public int getSubtitleRes() {
		return R.drawable.clock;
	}

	@Override
	public View createView(Context context) {
		mContext = context;

		final View item = View.inflate(context, R.layout.list_item, null);

		final TextView text = (TextView) item.findViewById(R.id.text);
		final ImageView icon = (ImageView) item.findViewById(R.id.icon);

		icon.setImageResource(getSubtitleRes());

		// Shows the date without the year, a comma, then the time, plus the repeating label when a
		// rule is set.
		String val = new StringBuilder(formatDateTime(mNextTimeMillis, false)).append(", ").append(formatTime(mNextTimeMillis)).toString();

		if (!TextUtils.isEmpty(mReoccuringRule)) {
			val = new StringBuilder(val).append(" ").append(context.getString(R.string.repeating)).toString();
		}

		text.setText(val);

		return item;
	}

	void setupRecurrenceButton() {
		boolean enabled = true;
		String buttonText;

		Resources res = mContext.getResources();

		if (!TextUtils.isEmpty(mReoccuringRule)) {
			// The rule is parsed and given `mTime` as its start date, so the button text matches
			// the chosen date.
			mRecurrence.parse(mReoccuringRule);

			mRecurrence.setStartDate(mTime);

			buttonText = RecurrenceTextFormatter.formatRecurrence(mContext, res, mRecurrence, true);

			if (buttonText == null) {
				buttonText = res.getString(R.string.custom);
				Log.d("TimeTrigger", "Can't generate display string for "
						+ mReoccuringRule);
				// When no text can be produced, or the picker cannot handle the rule, the button
				// is disabled but still shows a label.
				enabled = false;
			} else {
				enabled = RecurrencePickerDialog.canHandle(mRecurrence);

				if (!enabled) {
					Log.d("TimeTrigger", "UI can't handle " + mReoccuringRule);
				}
			}
		} else {
			buttonText = res.getString(R.string.does_not_repeat);
		}

		mRecurrenceButton.setText(buttonText);
		mRecurrenceButton.setOnClickListener(new RecurrenceClickListener(this));
		mRecurrenceButton.setEnabled(enabled);
	}
}
