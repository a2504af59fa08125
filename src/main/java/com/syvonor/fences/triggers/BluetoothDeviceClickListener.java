/*
 * Handles a pick in the Bluetooth device list. It closes the list, turns the chosen position into
 * a device address and a display name, and passes both, with the profile id, to the trigger's
 * state dialog.
 */
package com.syvonor.fences.triggers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.syvonor.fences.R;

import java.util.List;

class BluetoothDeviceClickListener implements DialogInterface.OnClickListener {
    private final BluetoothTrigger trigger;
    private final Context context;
    private final List devices;
    private final List deviceNames;
    private final long profileId;

    BluetoothDeviceClickListener(BluetoothTrigger trigger, Context context,
            List devices, List deviceNames, long profileId) {
        this.trigger = trigger;
        this.context = context;
        this.devices = devices;
        this.deviceNames = deviceNames;
        this.profileId = profileId;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        String deviceAddress = context.getString(R.string.any_device);
        String name = context.getString(R.string.any_device);

        // Position 0 is the any-device entry, for which address and name both hold that string.
        // devices has no such entry, so it is read at which - 1 while deviceNames is read at
        // which; for example, position 2 maps to devices[1] and deviceNames[2].
        if (which != 0)
        {
            deviceAddress = ((BluetoothDevice) devices.get(which - 1)).getAddress();
            name = (String) this.deviceNames.get(which);
        }

        trigger.showStateDialog(context, deviceAddress, name, profileId);
    }

}
