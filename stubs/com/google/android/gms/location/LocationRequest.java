// Stand-in for Google Play services' LocationRequest, which this build cannot include: only the
// three setters that ReconsiliationService calls; the values are kept and not read.
package com.google.android.gms.location;

public class LocationRequest {
	private long mInterval;
	private long mFastestInterval;
	private int mPriority;

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}
}
