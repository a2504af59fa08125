/*
 * Cancel button of the network list built in WifiTrigger.edit; it closes that list and stores
 * nothing.
 */
package com.syvonor.fences.triggers;

import android.content.DialogInterface;

class WifiCancelListener implements DialogInterface.OnClickListener {
    private final WifiTrigger trigger;

    WifiCancelListener(WifiTrigger trigger) 
    {
        this.trigger = trigger;
    }

    public void onClick(DialogInterface dialog, int which) 
    {
        dialog.dismiss();
    }

}
