package com.syvonor.fences.ui;

/**
 * Told the rule picked in RecurrencePickerDialog: RRULE text, or null for does not repeat.
 */
public interface RecurrenceRuleListener {
	/**
	 * Called only from the dialog's OK button; cancel calls nothing.
	 */
	void onRuleChanged(String rrule);
}
