/*
 * Opens a date picker preset to the given Time's date and keeps it in trigger.mDatePicker, so the
 * trigger holds only one picker at a time. The chosen date comes back through DateSetListener.
 */
package com.syvonor.fences.triggers;

import android.text.format.Time;
import android.view.View;

import com.android.datetimepicker.date.DatePickerDialog;
import com.syvonor.fences.MainActivity;

class DateClickListener implements View.OnClickListener {
    final TimeTrigger trigger;
    private Time time;

    public DateClickListener(TimeTrigger trigger, Time time) {
        this.trigger = trigger;
        this.time = time;
    }
    
    public void onClick(View v) {
        final DateSetListener dateListener = new DateSetListener(trigger);

        // The earlier picker is dismissed before the field is overwritten; otherwise it would stay
        // on screen with no reference left to it.
        if (trigger.mDatePicker != null)
            trigger.mDatePicker.dismiss();

        trigger.mDatePicker = DatePickerDialog.newInstance(dateListener, time.year, time.month, time.monthDay);
        trigger.mDatePicker.setFirstDayOfWeek(TimeTrigger.getDefaultWeekDay());
        trigger.mDatePicker.setYearRange(1970, 2036);
        trigger.mDatePicker.show(MainActivity.getInstance().getFragmentManager(), "datePickerDialogFragment");
    }

}
