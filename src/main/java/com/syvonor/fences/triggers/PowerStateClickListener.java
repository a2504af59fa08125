package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stores the chosen list position directly as the power setting, then saves the trigger and links
 * it to the profile.
 */
class PowerStateClickListener implements DialogInterface.OnClickListener {
    private final PowerTrigger trigger;
    private final Context context;
    private final long profileId;

    PowerStateClickListener(PowerTrigger trigger, Context context, long profileId) {
        this.trigger = trigger;
        this.context = context;
        this.profileId = profileId;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        trigger.setPower(which);

        trigger.save(context);
        trigger.linkToProfiles(context, profileId);
    }

}
