package com.syvonor.fences.triggers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvonor.fences.db.ReconsiliationService;

/**
 * On BOOT_COMPLETED asks ReconsiliationService to reschedule location updates, fire the boot power
 * state and re-arm time triggers.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// All the boot work runs in ReconsiliationService; this only sends the ON_BOOT action,
		// with no extras.
		context.startService(new Intent(context, ReconsiliationService.class).setAction("com.syvonor.action.ON_BOOT"));
	}
}
