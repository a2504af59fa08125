package com.syvonor.fences.triggers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syvonor.fences.db.ReconsiliationService;
import com.syvonor.fences.triggers.WifiTrigger;

/**
 * Turns a Wi-Fi network state change into a WifiTrigger event: "ssid" holds the quoted SSID while
 * connected and an empty string otherwise.
 */
public class WifiConnectedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing NetworkInfo is treated like a disconnect and sends an empty ssid.
		NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		String ssid = "";
		if (networkInfo != null && networkInfo.isConnected()) {
			// When the broadcast carries no WifiInfo, the current connection info from WifiManager
			// is used.
			WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
			if (wifiInfo == null) {
				wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			}
			// getSSID gives the name in quotes, as WifiTrigger stores it.
			ssid = wifiInfo.getSSID();
		}
		Intent service = new Intent(context, ReconsiliationService.class);
		service.putExtra("class_name", WifiTrigger.class.getName());
		service.putExtra("ssid", ssid);
		context.startService(service);
	}
}
