/*
 * Turns Wi-Fi on or off. getUndoAction reads the current Wi-Fi state, applies this action's state
 * through WifiManager, and returns a Wifi action holding the earlier state, which undoes the
 * change.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.syvonor.fences.R;

public class Wifi extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final WifiManager wifiManager = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
        final boolean enabled = wifiManager.isWifiEnabled();
        // The earlier state is captured above before this call changes it.
        wifiManager.setWifiEnabled(isEnabled());
        final Wifi value = new Wifi();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.wifi; }

    @Override
    public int getIconRes() { return R.drawable.wifi; }
}
