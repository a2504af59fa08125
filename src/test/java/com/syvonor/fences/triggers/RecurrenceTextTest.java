/*
 * Formats parsed recurrence rules into English text from a fixed start time and checks which rules
 * the recurrence picker dialog accepts.
 */
package com.syvonor.fences.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.Time;

import com.syvonor.fences.ui.RecurrencePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recurrence.RecurrenceRule;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceTextTest {
	private static RecurrenceRule rule(String rrule) {
		RecurrenceRule rule = new RecurrenceRule();
		rule.parse(rrule);
		return rule;
	}

	private static String text(String rrule) {
		RecurrenceRule rule = rule(rrule);
		// Tuesday 16 January 2024, the month's third Tuesday
		Time start = new Time();
		start.set(0, 0, 9, 16, 0, 2024);
		// normalize fills in the weekday and related fields, which the by-weekday text depends on.
		start.normalize(true);
		rule.setStartDate(start);
		Context context = RuntimeEnvironment.getApplication();
		return RecurrenceTextFormatter.formatRecurrence(context, context.getResources(), rule, true);
	}

	@Test
	public void textOfDailyWeeklyAndMonthlyByWeekday() {
		assertEquals("Every 2 days; for 5 times", text("FREQ=DAILY;INTERVAL=2;COUNT=5"));
		assertEquals("Weekly on Mon, Wed, Fri", text("FREQ=WEEKLY;BYDAY=MO,WE,FR"));
		// 3TU names the same weekday and week of the month as the start date.
		assertEquals("Monthly (every third Tuesday)", text("FREQ=MONTHLY;BYDAY=3TU"));
	}

	@Test
	public void pickerRefusesRuleItsControlsCannotShow() {
		assertTrue(RecurrencePickerDialog.canHandle(rule("FREQ=WEEKLY;BYDAY=MO,FR;COUNT=3")));
		// This rule can be formatted as text, yet the picker's controls cannot show a monthly
		// by-weekday rule.
		assertFalse(RecurrencePickerDialog.canHandle(rule("FREQ=MONTHLY;BYDAY=3TU")));
	}
}
