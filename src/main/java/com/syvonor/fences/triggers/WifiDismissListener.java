/*
 * Cancel button of the state dialog from WifiTrigger.showStateDialog; it closes the dialog without
 * saving the trigger.
 */
package com.syvonor.fences.triggers;

import android.content.DialogInterface;

class WifiDismissListener implements DialogInterface.OnClickListener {
    private final WifiTrigger trigger;

    WifiDismissListener(WifiTrigger trigger) 
    {
        this.trigger = trigger;
    }

    public void onClick(DialogInterface dialog, int which) 
    {
        dialog.dismiss();
    }

}
