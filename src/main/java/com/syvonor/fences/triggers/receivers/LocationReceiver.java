package com.syvonor.fences.triggers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.syvonor.fences.db.ReconsiliationService;
import com.syvonor.fences.triggers.LocationTrigger;

/**
 * Receives the location updates requested by ReconsiliationService and hands the Location on as a
 * LocationTrigger event.
 */
public class LocationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The same extra key is used on both intents. A missing Location is passed on as null.
		Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
		Intent service = new Intent(context, ReconsiliationService.class);
		service.putExtra("class_name", LocationTrigger.class.getName());
		service.putExtra("com.google.android.location.LOCATION", location);
		context.startService(service);
	}
}
