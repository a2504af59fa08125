// Stands in for the recurrence library's recurrence.RecurrenceRule (not served): the fields and
// methods the app uses. Parsing and the RRULE text are handed on to org.dmfs lib-recur; the rule
// parts that have no field here (BYMONTHDAY, WKST, ...) are kept as parsed.
package recurrence;

import android.text.format.Time;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Weekday;
import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecurrenceRule {
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	public static final int SU = 0x10000;
	public static final int MO = 0x20000;
	public static final int TU = 0x40000;
	public static final int WE = 0x80000;
	public static final int TH = 0x100000;
	public static final int FR = 0x200000;
	public static final int SA = 0x400000;

	// Indexed by freq: 1 secondly to 7 yearly.
	private static final List<Freq> FREQS = Arrays.asList(null, Freq.SECONDLY, Freq.MINUTELY, Freq.HOURLY,
			Freq.DAILY, Freq.WEEKLY, Freq.MONTHLY, Freq.YEARLY);

	public int freq;
	/** UNTIL as RFC 5545 text, e.g. 20300101T000000Z, or null. */
	public String until;
	/** COUNT, 0 when absent. */
	public int count;
	public int interval;
	/** Weekday flags SU to SA, the first byDayCount of them used. */
	public int[] byDay;
	public int byDayCount;
	public Time startDate;

	// The week of the month before each BYDAY weekday (e.g. 3 in 3TU), 0 for none.
	private int[] mByDayNum;
	private org.dmfs.rfc5545.recur.RecurrenceRule mRule;

	/** Throws IllegalArgumentException for text that is no rule. */
	public void parse(String rule) {
		try {
			mRule = new org.dmfs.rfc5545.recur.RecurrenceRule(rule);
		} catch (InvalidRecurrenceRuleException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		freq = FREQS.indexOf(mRule.getFreq());
		until = mRule.getUntil() == null ? null : mRule.getUntil().toString();
		count = mRule.getCount() == null ? 0 : mRule.getCount();
		interval = mRule.getInterval();

		List<org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum> days = mRule.getByDayPart();
		byDayCount = days == null ? 0 : days.size();
		byDay = new int[byDayCount];
		mByDayNum = new int[byDayCount];
		for (int i = 0; i < byDayCount; i++) {
			byDay[i] = SU << days.get(i).weekday.ordinal();
			mByDayNum[i] = days.get(i).pos;
		}
	}

	public void setStartDate(Time date) {
		startDate = date;
	}

	/** True for a weekly rule on the five days Monday to Friday. */
	public boolean repeatsOnEveryWeekDay() {
		if (freq != WEEKLY || byDayCount != 5) {
			return false;
		}
		for (int i = 0; i < byDayCount; i++) {
			if (byDay[i] == SU || byDay[i] == SA) {
				return false;
			}
		}
		return true;
	}

	/** Maps a Time weekday (Time.SUNDAY 0 to Time.SATURDAY 6) to its flag SU to SA. */
	public static int timeDayToFlag(int day) {
		return SU << day;
	}

	/** The rule as RRULE text (without the "RRULE:" name), from the fields above. */
	@Override
	public String toString() {
		if (mRule == null) {
			mRule = new org.dmfs.rfc5545.recur.RecurrenceRule(FREQS.get(freq));
		} else {
			mRule.setFreq(FREQS.get(freq), false);
		}

		if (until != null) {
			mRule.setUntil(DateTime.parse(until));
		} else if (count > 0) {
			mRule.setCount(count);
		} else {
			// Removes both UNTIL and COUNT.
			mRule.setUntil(null);
		}
		mRule.setInterval(interval > 1 ? interval : 1);

		List<org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum> days = null;
		if (byDayCount > 0) {
			days = new ArrayList<org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum>();
			for (int i = 0; i < byDayCount; i++) {
				int num = mByDayNum != null && i < mByDayNum.length ? mByDayNum[i] : 0;
				days.add(new org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(num,
						Weekday.values()[Integer.numberOfTrailingZeros(byDay[i]) - 16]));
			}
		}
		mRule.setByDayPart(days);
		return mRule.toString();
	}
}
