// Stand-in for Google Play services' LocationClient, which this build cannot include. connect()
// connects at once and calls onConnected. requestLocationUpdates keeps the PendingIntent (one for
// the whole process, as the system would) and removeLocationUpdates drops it; sendLocation sends a
// fix through the kept intent the way Play services would, with the Location under
// "com.google.android.location.LOCATION".
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private static PendingIntent sUpdatesIntent;

	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private boolean mConnected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnected = true;
		mCallbacks.onConnected(new Bundle());
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return false;
	}

	public void disconnect() {
		mConnected = false;
	}

	public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
		sUpdatesIntent = callbackIntent;
	}

	/**
	 * The stub ignores callbackIntent and drops whatever intent is kept. Play services removes
	 * only the updates of the given intent.
	 */
	public void removeLocationUpdates(PendingIntent callbackIntent) {
		sUpdatesIntent = null;
	}

	public static boolean hasLocationUpdates() {
		return sUpdatesIntent != null;
	}

	/**
	 * Returns false when no updates are registered or the kept intent was cancelled.
	 */
	public static boolean sendLocation(Context context, Location location) {
		PendingIntent intent = sUpdatesIntent;
		if (intent == null) {
			return false;
		}
		try {
			intent.send(context, 0, new Intent().putExtra("com.google.android.location.LOCATION", location));
			return true;
		} catch (PendingIntent.CanceledException e) {
			return false;
		}
	}
}
