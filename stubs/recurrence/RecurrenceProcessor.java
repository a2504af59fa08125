// Stands in for the recurrence library's recurrence.RecurrenceProcessor (not served); the
// expansion is handed on to org.dmfs lib-recur.
package recurrence;

import android.text.format.Time;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class RecurrenceProcessor {

	/**
	 * Returns the occurrence times in millis from rangeStart on (and before rangeEnd, unless it is
	 * -1), in order. dtstart is the first occurrence when it matches the rule.
	 */
	public long[] expand(Time dtstart, RecurrenceSet recur, long rangeStart, long rangeEnd) throws RecurrenceException {
		org.dmfs.rfc5545.recur.RecurrenceRule rule;
		try {
			rule = new org.dmfs.rfc5545.recur.RecurrenceRule(recur.rrule);
		} catch (InvalidRecurrenceRuleException e) {
			throw new RecurrenceException(e.getMessage());
		}

		RecurrenceRuleIterator it = rule.iterator(dtstart.toMillis(false), TimeZone.getTimeZone(dtstart.timezone));
		List<Long> times = new ArrayList<Long>();
		while (it.hasNext()) {
			long time = it.nextMillis();
			if (rangeEnd != -1 && time >= rangeEnd) {
				break;
			}
			if (time >= rangeStart) {
				times.add(time);
			}
		}

		long[] result = new long[times.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = times.get(i);
		}
		return result;
	}
}
