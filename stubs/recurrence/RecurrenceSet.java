// Stands in for the recurrence library's recurrence.RecurrenceSet (not served). Only the RRULE
// text is kept: the app passes no RDATE, EXRULE or EXDATE.
package recurrence;

public class RecurrenceSet {
	final String rrule;

	public RecurrenceSet(String rrule, String rdate, String exrule, String exdate) {
		this.rrule = rrule;
	}
}
