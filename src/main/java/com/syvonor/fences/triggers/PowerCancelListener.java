/*
 * Button handler that only closes its dialog and leaves the power trigger as it was.
 */
package com.syvonor.fences.triggers;

import android.content.DialogInterface;

class PowerCancelListener implements DialogInterface.OnClickListener {
    private final PowerTrigger trigger;

    PowerCancelListener(PowerTrigger trigger) 
    {
        this.trigger = trigger;
    }

    public void onClick(DialogInterface dialog, int which) 
    {
        dialog.dismiss();
    }

}
