/*
 * Shows the trigger's time picker. The first click creates it with the given Time's hour and
 * minute and the 24-hour setting; later clicks reuse it with an updated start time. The picked
 * time comes back through TimeSetListener.
 */
package com.syvonor.fences.triggers;

import android.app.FragmentManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;

import com.android.datetimepicker.time.TimePickerDialog;
import com.syvonor.fences.MainActivity;
import com.syvonor.fences.Preferences;

class TimeClickListener implements View.OnClickListener {
    final TimeTrigger trigger;
    private Time time;

    public TimeClickListener(TimeTrigger trigger, Time time) {
        this.trigger = trigger;
        this.time = time;
    }
    
    public void onClick(View v) {
        if (trigger.mTimePicker == null) {
            trigger.mTimePicker = TimePickerDialog.newInstance(new TimeSetListener(trigger), 
                    time.hour, time.minute, 
                    Preferences.getBoolean(trigger.mContext, "time_format", DateFormat.is24HourFormat(trigger.mContext)));
            trigger.mTimePicker.setThemeDark(true);
        }
        else
        {
            trigger.mTimePicker.setStartTime(time.hour, time.minute);
        }
        
        TimePickerDialog timePickerDialog = trigger.mTimePicker;
        FragmentManager fragmentManager = MainActivity.getInstance().getFragmentManager();  
        
        // Pending fragment transactions run first so that isAdded reflects a show still queued,
        // because showing an already added fragment throws.
        fragmentManager.executePendingTransactions();

        if (timePickerDialog != null && !timePickerDialog.isAdded()) {

            timePickerDialog.show(fragmentManager, "timePickerDialogFragment");
        }
    }

}
