// Stand-in for the Google Play services utilities (availability check, error dialog, licence
// text), which this build cannot include. The location stand-in is always there, so the check
// reports 0 (available).
package app.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class PlayServices {
	public static int checkAvailability(Context context) {
		return 0;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is not available (error " + errorCode + ").")
				.create();
	}

	public static String getLicenseText(Context context) {
		return "Google Play services is not part of this build; its stand-in has no licence text of its own.";
	}
}
