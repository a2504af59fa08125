// Stands in for the recurrence library's recurrence.RecurrenceException (not served): thrown by
// RecurrenceProcessor.expand for a rule it can't read.
package recurrence;

public class RecurrenceException extends Exception {
	public RecurrenceException(String message) {
		super(message);
	}
}
