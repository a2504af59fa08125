package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stores the chosen device and edge; position 0 means on-disconnect.
 */
class BluetoothStateClickListener implements DialogInterface.OnClickListener {
    private final BluetoothTrigger trigger;
    private final String address;
    private final String name;
    private final Context context;
    private final long time;

    BluetoothStateClickListener(BluetoothTrigger trigger, String address, String name, Context context, long time) {
        this.trigger = trigger;
        this.address = address;
        this.name = name;
        this.context = context;
        this.time = time;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        trigger.setAddress(address);
        trigger.setDeviceName(name);
        trigger.setOnDisconnected((which == 0) ? true : false);
        // Resets the last state so the next check starts from disconnected.
        trigger.mWasConnected = false;

        // Saved before unlinking the fences tied to this time.
        trigger.save(context);
        trigger.unlinkFences(context, new long[]{time});
    }

}
