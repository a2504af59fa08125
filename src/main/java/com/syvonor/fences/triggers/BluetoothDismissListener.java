package com.syvonor.fences.triggers;

import android.content.DialogInterface;

/**
 * Closes the dialog; the trigger is left unchanged.
 */
class BluetoothDismissListener implements DialogInterface.OnClickListener {
    private final BluetoothTrigger trigger;

    BluetoothDismissListener(BluetoothTrigger trigger) 
    {
        this.trigger = trigger;
    }

    public void onClick(DialogInterface dialog, int which) 
    {
        dialog.dismiss();
    }

}
