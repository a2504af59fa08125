package com.syvonor.fences.actions;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.syvonor.fences.R;

public class WifiTether extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        try
        {
            final WifiManager wifiManager = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
            final boolean enabled = wifiManager.isWifiApEnabled();
            final int wifiState = wifiManager.getWifiState();
            // Wi-Fi has to be off before the access point can be turned on
            if (isEnabled() && (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED)) wifiManager.setWifiEnabled(false);
            // A null configuration is passed, so the access point starts with its current
            // configuration.
            if (isEnabled()) wifiManager.startTetheredHotspot(null);
            else wifiManager.stopSoftAp();
            final WifiTether value = new WifiTether();
            value.setChecked(enabled);
            return value;
        }
        catch (Exception e) { Log.w("WifiTethering", e); }
        // Returns null when toggling fails, so callers must accept having no undo action.
        return null;
    }

    @Override
    public int getTitleRes() { return R.string.wifi_tethering; }

    @Override
    public int getIconRes() { return R.drawable.wifi; }
}
