package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

class TimeConfirmListener implements DialogInterface.OnClickListener {
    private final TimeTrigger trigger;
    private final long time;
    private final Context context;

    TimeConfirmListener(TimeTrigger trigger, Context context, long time) {
        this.trigger = trigger;
        this.context = context;
        this.time = time;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The start time is updated from the picked fields before it is saved and the alarm is
        // scheduled.
        trigger.mStartTimeMillis = trigger.mTime.toMillis(true);

        trigger.save(context);
        trigger.unlinkFences(context, new long[]{time});
        trigger.scheduleAlarm(context);
    }

}
