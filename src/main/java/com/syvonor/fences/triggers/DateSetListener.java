/*
 * Writes the date chosen in the picker into the trigger's Time and refreshes the date button,
 * leaving hour and minute as they were.
 */
package com.syvonor.fences.triggers;

import android.util.Log;

import com.android.datetimepicker.date.DatePickerDialog;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final TimeTrigger trigger;

    public DateSetListener(TimeTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void onDateSet(DatePickerDialog view, 
            int year, int month, int day) {
        Log.d("TimeTrigger", "onDateSet: " + year + " " + month + " " + day);
        trigger.mTime.year = year;
        trigger.mTime.month = month;
        trigger.mTime.monthDay = day;
        // normalize recomputes derived fields such as weekDay and returns the date as epoch
        // millis, which are then used for the button text.
        long millis = trigger.mTime.normalize(true);

        trigger.mDateButton.setText(trigger.formatDate(millis));
    }

}
