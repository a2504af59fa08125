package com.syvonor.fences.triggers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvonor.fences.db.ReconsiliationService;
import com.syvonor.fences.triggers.TimeTrigger;

/**
 * Receives the alarm set by TimeTrigger.scheduleAlarm and hands its trigger "id" on as a
 * TimeTrigger event.
 */
public class TimeTriggerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ReconsiliationService.class);
		service.putExtra("class_name", TimeTrigger.class.getName());
		// A missing id is passed on as -1 rather than being dropped.
		service.putExtra("id", intent.getLongExtra("id", -1));
		context.startService(service);
	}
}
