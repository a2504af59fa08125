/*
 * Copies the hour and minute from the time picker into the trigger's Time, keeps its date
 * unchanged, and shows the result on the time button.
 */
package com.syvonor.fences.triggers;

import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TimeTrigger trigger;

    public TimeSetListener(TimeTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, 
            int hourOfDay, int minute) {
        trigger.mTime.hour = hourOfDay;
        trigger.mTime.minute = minute;
        trigger.mTimeButton.setText(trigger.formatTime(trigger.mTime.toMillis(true)));
    }

}
