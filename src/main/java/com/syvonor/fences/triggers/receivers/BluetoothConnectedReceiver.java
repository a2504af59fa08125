package com.syvonor.fences.triggers.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvonor.fences.db.ReconsiliationService;
import com.syvonor.fences.triggers.BluetoothTrigger;

/**
 * Turns ACL_CONNECTED and ACL_DISCONNECTED into a BluetoothTrigger event with the device's
 * "address" and whether it is now "connected".
 */
public class BluetoothConnectedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without EXTRA_DEVICE would fail at getAddress.
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		Intent service = new Intent(context, ReconsiliationService.class);
		service.putExtra("class_name", BluetoothTrigger.class.getName());
		service.putExtra("address", device.getAddress());
		// Any action other than ACL_CONNECTED, including ACL_DISCONNECTED, is sent as connected
		// false.
		service.putExtra("connected", BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()));
		context.startService(service);
	}
}
