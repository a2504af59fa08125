package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stores the chosen list position directly as the power setting, then saves and unlinks the fences
 * tied to this time.
 */
class PowerStateClickListener implements DialogInterface.OnClickListener {
    private final PowerTrigger trigger;
    private final Context context;
    private final long time;

    PowerStateClickListener(PowerTrigger trigger, Context context, long time) {
        this.trigger = trigger;
        this.context = context;
        this.time = time;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        trigger.setPower(which);

        trigger.save(context);
        trigger.unlinkFences(context, new long[]{time});
    }

}
