/*
 * Receives the rule chosen in the recurrence picker, stores it on the trigger and refreshes the
 * recurrence button to show it.
 */
package com.syvonor.fences.triggers;

import com.syvonor.fences.ui.RecurrenceRuleListener;

class RecurrenceSetListener implements RecurrenceRuleListener {
    final TimeTrigger trigger;

    public RecurrenceSetListener(TimeTrigger trigger) {
        this.trigger = trigger;
    }
    
    @Override
    public void onRuleChanged(
            String rrule) {
        trigger.mReoccuringRule = rrule;
        trigger.setupRecurrenceButton();
    }
}
