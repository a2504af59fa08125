/*
 * Opens the recurrence picker seeded with the trigger's start time, time zone and current rule,
 * replacing any picker already shown under the same tag. The chosen rule comes back through
 * RecurrenceSetListener.
 */
package com.syvonor.fences.triggers;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.ui.RecurrencePickerDialog;

class RecurrenceClickListener implements View.OnClickListener {
    final TimeTrigger trigger;

    public RecurrenceClickListener(TimeTrigger trigger) {
        this.trigger = trigger;
    }
    
    public void onClick(View v) {
        Bundle b = new Bundle();
        
        // toMillis(false) uses the Time's own isDst flag instead of recomputing it.
        b.putLong("bundle_event_start_time", trigger.mTime.toMillis(false));
        b.putString("bundle_event_time_zone", trigger.mTime.timezone);
        b.putString("bundle_event_rrule", trigger.mReoccuringRule);
        
        FragmentManager fragmentManager = MainActivity.getInstance().getFragmentManager();
        
        // Looked up by tag, so any picker still attached under that tag is closed before the new
        // one is added.
        RecurrencePickerDialog rpd = (RecurrencePickerDialog)fragmentManager.findFragmentByTag("recurrencePickerDialogFragment"); 
        
        if (rpd != null)
        {
            rpd.dismiss();
        }
        
        rpd = new RecurrencePickerDialog();
        rpd.setArguments(b);
        rpd.setRuleListener(new RecurrenceSetListener(trigger));
        rpd.show(fragmentManager, "recurrencePickerDialogFragment");
    }

}
