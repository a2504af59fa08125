/*
 * Confirms time trigger setup. It fixes the start time from the edited Time, then saves the
 * trigger, links it to the profile and schedules the alarm, in that order.
 */
package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

class TimeConfirmListener implements DialogInterface.OnClickListener {
    private final TimeTrigger trigger;
    private final long profileId;
    private final Context context;

    TimeConfirmListener(TimeTrigger trigger, Context context, long profileId) {
        this.trigger = trigger;
        this.context = context;
        this.profileId = profileId;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // toMillis(true) ignores the stored isDst flag and works out daylight saving itself.
        trigger.mStartTimeMillis = trigger.mTime.toMillis(true);

        trigger.save(context);
        trigger.linkToProfiles(context, profileId);
        trigger.scheduleAlarm(context);
    }

}
