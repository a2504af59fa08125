/*
 * Edits an RRULE string through a frequency spinner, an interval field, seven weekday toggles and
 * an end choice, and reports the result to a RecurrenceRuleListener. onCreateDialog fills the
 * controls from the argument rule, or from the start time when there is no rule. updateControls
 * then hides the rows the chosen frequency does not use and runs again on each spinner change. On
 * OK, onClick rebuilds the rule through buildRule, the same path canHandle compares against, so an
 * accepted rule comes back as identical text.
 */
package com.syvonor.fences.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvonor.fences.R;

import recurrence.RecurrenceRule;

/**
 * Picks does not repeat, daily, weekly on chosen days, monthly or yearly, with an interval and an
 * end (never, or after a number of times). Arguments: bundle_event_start_time (millis),
 * bundle_event_time_zone and bundle_event_rrule (null for does not repeat).
 */
public class RecurrencePickerDialog extends DialogFragment
		implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Set through setRuleListener. onClick calls it without a null check, so it must be set before
	 * OK is pressed.
	 */
	private RecurrenceRuleListener mListener;

	private Spinner mFreq;
	private EditText mInterval;
	private TextView mIntervalUnit;
	private View mIntervalRow;
	private LinearLayout mWeekdays;
	/**
	 * Index 0 is Sunday, so start.weekDay and the Sunday-first loop in onClick both index this
	 * array directly.
	 */
	private final ToggleButton[] mDays = new ToggleButton[7];
	private View mEndRow;
	private Spinner mEnd;
	private EditText mCount;

	public void setRuleListener(RecurrenceRuleListener listener) {
		mListener = listener;
	}

	/**
	 * Whether these controls can show the rule: it must be the rule they would write back.
	 */
	public static boolean canHandle(RecurrenceRule r) {
		// The spinner maps positions 1 onward to DAILY through YEARLY, so any frequency outside
		// that range has no entry to show.
		if (r.freq < RecurrenceRule.DAILY || r.freq > RecurrenceRule.YEARLY) {
			return false;
		}
		boolean weekly = r.freq == RecurrenceRule.WEEKLY;
		// Only the fields this dialog can set are copied, and days only for weekly rules. Any
		// other part of r that appears in its text makes the strings differ, so the rule is
		// refused.
		String own = buildRule(r.freq, r.interval, weekly ? r.byDay : null, weekly ? r.byDayCount : 0, r.count);
		return own.equals(r.toString());
	}

	/**
	 * byDay may hold more slots than are used; byDayCount says how many leading entries count.
	 */
	private static String buildRule(int freq, int interval, int[] byDay, int byDayCount, int count) {
		RecurrenceRule rule = new RecurrenceRule();
		rule.freq = freq;
		rule.interval = interval;
		rule.byDay = byDay;
		rule.byDayCount = byDayCount;
		rule.count = count;
		return rule.toString();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.recurrence_picker, null);
		mFreq = (Spinner) view.findViewById(R.id.recurrence_freq);
		mInterval = (EditText) view.findViewById(R.id.recurrence_interval);
		mIntervalUnit = (TextView) view.findViewById(R.id.recurrence_interval_unit);
		mIntervalRow = view.findViewById(R.id.recurrence_interval_row);
		mWeekdays = (LinearLayout) view.findViewById(R.id.recurrence_weekdays);
		mEndRow = view.findViewById(R.id.recurrence_end_row);
		mEnd = (Spinner) view.findViewById(R.id.recurrence_end);
		mCount = (EditText) view.findViewById(R.id.recurrence_count);

		Bundle args = getArguments();
		// The start time is read in the event's own zone, so weekDay is the weekday in that zone.
		Time start = new Time(args.getString("bundle_event_time_zone"));
		start.set(args.getLong("bundle_event_start_time"));

		// Sunday first, as the rule's day flags and Time's weekdays go.
		for (int i = 0; i < 7; i++) {
			// getDayOfWeekString uses Calendar numbering, where Sunday is 1, hence i + 1.
			String name = DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_SHORTEST);
			ToggleButton day = new ToggleButton(getActivity());
			day.setText(name);
			day.setTextOn(name);
			day.setTextOff(name);
			// Zero width with weight 1 gives the seven buttons equal shares of the row.
			mWeekdays.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mDays[i] = day;
		}

		String rrule = args.getString("bundle_event_rrule");
		RecurrenceRule rule = new RecurrenceRule();
		if (rrule == null) {
			mInterval.setText("1");
			// A new rule starts at interval 1 with the start's weekday checked. The frequency
			// spinner stays at position 0, meaning does not repeat.
			mDays[start.weekDay].setChecked(true);
		} else {
			rule.parse(rrule);
			// Spinner position is freq - DAILY + 1, leaving position 0 for does not repeat; for
			// example, DAILY lands on position 1.
			mFreq.setSelection(rule.freq - RecurrenceRule.DAILY + 1);
			// Intervals of 0 and 1 both show as 1.
			mInterval.setText(String.valueOf(rule.interval > 1 ? rule.interval : 1));
			// With no day flags, the start's weekday is checked so that switching to weekly has a
			// default day.
			if (rule.byDayCount == 0) {
				mDays[start.weekDay].setChecked(true);
			}
			for (int i = 0; i < rule.byDayCount; i++) {
				// Each flag is read as a single bit at 16 plus the Sunday-based day. For example,
				// bit 16 gives 16 trailing zeros, which maps to index 0, Sunday. This is the
				// inverse of timeDayToFlag as onClick uses it.
				mDays[Integer.numberOfTrailingZeros(rule.byDay[i]) - 16].setChecked(true);
			}
			// A positive count selects end position 1, after a number of times; otherwise the end
			// spinner stays on never.
			if (rule.count > 0) {
				mEnd.setSelection(1);
				mCount.setText(String.valueOf(rule.count));
			}
		}
		// Listeners are attached after the initial setSelection calls. updateControls then runs
		// once by hand so the rows match the loaded rule right away.
		mFreq.setOnItemSelectedListener(this);
		mEnd.setOnItemSelectedListener(this);
		updateControls();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.recurrence_title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	private void updateControls() {
		int position = mFreq.getSelectedItemPosition();
		// Interval and end rows apply to every repeating frequency and are hidden only at position
		// 0.
		mIntervalRow.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
		mEndRow.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
		// The day toggles show only at the weekly position, using the same freq-to-position
		// mapping as above.
		mWeekdays.setVisibility(position == RecurrenceRule.WEEKLY - RecurrenceRule.DAILY + 1 ? View.VISIBLE : View.GONE);
		if (position > 0) {
			// recurrence_interval_units is read at position - 1, so it needs one unit per
			// frequency from DAILY to YEARLY, in spinner order.
			mIntervalUnit.setText(getResources().getStringArray(R.array.recurrence_interval_units)[position - 1]);
		}
		// The count field follows the end spinner independently of the frequency.
		mCount.setVisibility(mEnd.getSelectedItemPosition() == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateControls();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private static int readNumber(EditText field) {
		String text = field.getText().toString();
		// An empty field reads as 0, so an empty interval or count puts 0 into the built rule.
		return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String rrule = null;
		int position = mFreq.getSelectedItemPosition();
		// Position 0 leaves rrule null, which the listener reads as does not repeat.
		if (position > 0) {
			// This is the inverse of the mapping in onCreateDialog: position 1 gives DAILY.
			int freq = RecurrenceRule.DAILY + position - 1;
			// byDayCount stays 0 unless the frequency is weekly, so other frequencies carry no
			// days even if toggles are checked.
			int[] byDay = new int[7];
			int byDayCount = 0;
			if (freq == RecurrenceRule.WEEKLY) {
				for (int i = 0; i < 7; i++) {
					if (mDays[i].isChecked()) {
						// Checked days fill the leading slots in Sunday-first order. For example,
						// Monday and Wednesday give byDay[0] as the flag for 1, byDay[1] as the
						// flag for 3, and byDayCount 2.
						byDay[byDayCount++] = RecurrenceRule.timeDayToFlag(i);
					}
				}
			}
			// With the end set to never, count is 0 and any typed count is ignored.
			int count = mEnd.getSelectedItemPosition() == 1 ? readNumber(mCount) : 0;
			rrule = buildRule(freq, readNumber(mInterval), byDay, byDayCount, count);
		}
		// Only the positive button reaches here, because the negative button has no listener.
		mListener.onRuleChanged(rrule);
	}
}
