// Stand-in for Google Play services' GooglePlayServicesClient, which this build cannot include:
// only the two callback interfaces that ReconsiliationService implements.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
