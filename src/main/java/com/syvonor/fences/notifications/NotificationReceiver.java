/*
 * Receives the notification's delete broadcast: an intent carrying a true "dismiss" extra clears
 * the stored profile list and cancels the notification.
 */
package com.syvonor.fences.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getBooleanExtra("dismiss", false)) {
			FenceNotifier.dismiss(context);
		} else if (intent.getBooleanExtra("revert", false)) {
			
		}
	}
}
