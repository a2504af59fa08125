// Stand-in for Google Analytics (com.google.analytics.tracking.android), which this build cannot
// include: AnalyticsHelper's events and exceptions are written to the log under the tag
// "Analytics" instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public static void sendEvent(String category, String action, String label) {
		Log.i("Analytics", "event " + category + " / " + action + " / " + label);
	}

	public static void sendException(String description, Throwable throwable) {
		Log.i("Analytics", "exception " + description, throwable);
	}
}
