package com.syvonor.fences.triggers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvonor.fences.db.ReconsiliationService;
import com.syvonor.fences.triggers.PowerTrigger;

/**
 * Turns a power broadcast into a PowerTrigger event; "power" is the index into
 * R.array.power_entries: 0 charger connected, 1 charger disconnected, 2 battery low.
 */
public class PowerChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int power;
		// These numbers must stay in step with the order of R.array.power_entries; reordering that
		// array changes what each one means.
		if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			power = 0;
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			power = 1;
		} else {
			// The only other action in the manifest's filter is BATTERY_LOW.
			power = 2;
		}
		Intent service = new Intent(context, ReconsiliationService.class);
		service.putExtra("class_name", PowerTrigger.class.getName());
		service.putExtra("power", power);
		context.startService(service);
	}
}
