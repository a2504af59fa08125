/*
 * Finishes Bluetooth trigger setup from the state dialog. It stores the device picked earlier, the
 * chosen state and a cleared connection flag, then saves the trigger and links it to the profile.
 */
package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

class BluetoothStateClickListener implements DialogInterface.OnClickListener {
    private final BluetoothTrigger trigger;
    private final String address;
    private final String name;
    private final Context context;
    private final long profileId;

    BluetoothStateClickListener(BluetoothTrigger trigger, String address, String name, Context context, long profileId) {
        this.trigger = trigger;
        this.address = address;
        this.name = name;
        this.context = context;
        this.profileId = profileId;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        trigger.setAddress(address);
        trigger.setDeviceName(name);
        // Position 0 of the state list means fire on disconnect; any other position means fire on
        // connect.
        trigger.setOnDisconnected(which == 0);
        trigger.mWasConnected = false;

        // Saved before it is linked to the profile.
        trigger.save(context);
        trigger.linkToProfiles(context, profileId);
    }

}
