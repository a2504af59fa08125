/*
 * Finishes Wi-Fi trigger setup from the state dialog. It stores the network and the chosen state,
 * sets the connection flag from the current connection, then saves the trigger and links it to the
 * profile.
 */
package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

class WifiStateClickListener implements DialogInterface.OnClickListener {
    private final WifiTrigger trigger;
    private final String ssid;
    private final Context context;
    private final long profileId;

    WifiStateClickListener(WifiTrigger trigger, String ssid, Context context, long profileId) {
        this.trigger = trigger;
        this.ssid = ssid;
        this.context = context;
        this.profileId = profileId;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        trigger.setSsid(ssid);
        trigger.setOnDisconnected(which == 0);
        
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManager.getConnectionInfo();
        
        // If the device is already on the chosen network, or on any network for an any-network
        // trigger, the flag starts true. matches then reacts to the next change rather than to the
        // current connection.
        if (connection != null && (trigger.matchesAnyNetwork(context, connection.getSSID()) || TextUtils.equals(connection.getSSID(), trigger.getSsid())))
            trigger.mWasConnected = true;
        
        trigger.save(context);
        trigger.linkToProfiles(context, profileId);
    }

}
