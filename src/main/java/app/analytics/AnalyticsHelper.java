package app.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.Tracker;
import com.syvonor.fences.Preferences;
import com.syvonor.fences.data.DataItem;

/**
 * Sends usage events to Google Analytics unless the user opted out; the opt-out is kept in the
 * default shared preferences under "ga_opt_out", the key of the settings switch, so it holds
 * after a restart.
 */
public class AnalyticsHelper {

	/**
	 * Dispatch is on unless the switch was turned on; a fresh install sends events.
	 */
	private static boolean isDispatchEnabled(Context context) {
		return !Preferences.getBoolean(context, "ga_opt_out", false);
	}

	/**
	 * Category is the item's type name and the label its English title.
	 */
	public static void sendActionEvent(Context context, DataItem item, String action) {
		sendEvent(context, item.getTypeName(), action, item.getTitle(context));
	}

	public static void sendEvent(Context context, String category, String action, String label) {
		if (isDispatchEnabled(context)) {
			Tracker.sendEvent(category, action, label);
		}
	}

	public static void sendException(Context context, String category, String action, String label, Exception e) {
		if (isDispatchEnabled(context)) {
			// The three parts are joined as the description, e.g. "sync / save / home".
			Tracker.sendException(category + " / " + action + " / " + label, e);
		}
	}

	/**
	 * Called with the new value of the "ga_opt_out" switch, so true turns dispatch off. It is
	 * stored at once, since the switch itself stores the value only after its change listener
	 * returns.
	 */
	public static void setOptOut(Context context, boolean optOut) {
		// commit writes at once, so a read right after the change already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ga_opt_out", optOut).commit();
	}
}
