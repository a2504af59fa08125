/*
 * Wi-Fi trigger that fires when the device connects to, or disconnects from, a chosen network or
 * any network. edit lists the configured networks, switching Wi-Fi on briefly if needed. A pick
 * goes through WifiNetworkClickListener to showStateDialog, and then WifiStateClickListener stores
 * and saves it. matches receives the current SSID in a bundle and uses mWasConnected, saved on
 * each call, to fire only on a change in the chosen direction.
 */
package com.syvonor.fences.triggers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.R;

import java.util.ArrayList;
import java.util.List;

public class WifiTrigger extends Trigger {
    /**
     * Set through the dialogs to a name wrapped in double quotes by quoteSsid.
     */
    private String mSsid;
    private boolean mOnDisconnected;
    boolean mWasConnected;

    void showStateDialog(Context context, String ssid, long profileId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_state);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.cancel, new WifiDismissListener(this));
        builder.setItems(R.array.connected_items, new WifiStateClickListener(this, ssid, context, profileId));

        builder.create().show();
    }

    boolean matchesAnyNetwork(Context context, String ssidFromIntent) {
        if (!TextUtils.isEmpty(ssidFromIntent) && !TextUtils.equals(ssidFromIntent, "<unknown ssid>")) {
            // The reported SSID only has to be a real network; any such network counts when the
            // stored SSID is the quoted any-network string.
            return TextUtils.equals(quoteSsid(context.getString(R.string.any_network)), getSsid());
        }

        return false;
    }

    private boolean enableWifi(WifiManager wifiManager) {
        boolean tempEnabled = false;

        // Returns true only when Wi-Fi was off and came on during the wait, which tells the caller
        // to switch it off again. If it never came on, false is returned.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            waitForWifiEnabled(wifiManager);
            tempEnabled = wifiManager.isWifiEnabled();
        }
        return tempEnabled;
    }

    static String quoteSsid(String networkName) {
        return "\"" + networkName + "\"";
    }

    private void waitForWifiEnabled(WifiManager wifiManager) {
        // Polls up to nine times, one second apart (i runs from 1 to 9), so the caller blocks for
        // about nine seconds at most; an interrupt ends the wait early.
        for (int i = 1; i < 10 && !wifiManager.isWifiEnabled(); i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private static String stripQuotes(String ssid) {
        // Null or empty input gives null; otherwise one leading and one trailing quote are
        // removed, so "Home" becomes Home and an unquoted name is returned unchanged.
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1);
        }

        if (ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }

        return ssid;
    }

    @Override
    public void edit(Context context, long profileId) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        
        boolean wasOff = enableWifi(wifiManager);

        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();

        if (wasOff) {
            wifiManager.setWifiEnabled(false);
        }

        List<String> networks = new ArrayList<String>();

        // The any-network entry is always at position 0, ahead of the configured networks. The
        // same list goes to the click listener, so dialog positions index it directly.
        networks.add(context.getString(R.string.any_network));

        if (wifiList != null) {
            for (WifiConfiguration config : wifiList) {
                String networkName = stripQuotes(config.SSID);
                // Configurations whose SSID is null, empty or only a pair of quotes are left out.
                if (!TextUtils.isEmpty(networkName)) {
                    networks.add(networkName);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_wifi_network);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.cancel, new WifiCancelListener(this));

        if (networks.size() > 0) {
            builder.setItems(networks.toArray(new CharSequence[networks.size()]), new WifiNetworkClickListener(this, context, networks, profileId));
        } else {
            builder.setMessage(R.string.empty_wifi_list);
        }

        builder.create().show();
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public void setOnDisconnected(boolean onDisconnected) {
        mOnDisconnected = onDisconnected;
    }

    @Override
    public int getTitleRes() {
        return R.string.wifi;
    }

    @Override
    public int getSubtitleRes() {
        return R.drawable.wifi;
    }

    public String getSsid() {
        return mSsid;
    }

    public boolean isOnDisconnected() {
        return mOnDisconnected;
    }

    @Override
    public boolean matches(Context context, Bundle bundle) {
        boolean isConnected = TextUtils.equals(bundle.getString("ssid"), getSsid());

        isConnected = isConnected || matchesAnyNetwork(context, bundle.getString("ssid"));

        // Fires only on a change toward the chosen state. With mOnDisconnected false it fires when
        // mWasConnected was false and isConnected is true. With it true, it fires when
        // mWasConnected was true and isConnected is false.
        boolean returnValue =  (isConnected != mWasConnected && isOnDisconnected() == mWasConnected);

        mWasConnected = isConnected;

        // Saved on every call so the updated mWasConnected persists whether or not the trigger
        // fires.
        save(context);

        return returnValue;
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(context, R.layout.list_item, null);

        TextView text = (TextView)view.findViewById(R.id.text);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);

        icon.setImageResource(getSubtitleRes());

        Resources res = context.getResources();

        text.setText(res.getString(mOnDisconnected ? R.string.disconnect_from : R.string.connect_to, stripQuotes(getSsid())));

        return view;
    }

    @Override
    public String getTitle(Context context) {
        Resources res = getResources(context);
        return String.format("%s: %s", res.getString(getTitleRes()), res.getString(mOnDisconnected ? R.string.on_disconnect : R.string.on_connect));
    }
}
