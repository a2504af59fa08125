package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.syvonor.fences.R;

/**
 * Message and confirmation dialogs.
 */
public class DialogUtils {

	public static void showMessage(Context context, int titleRes, int messageRes) {
		new AlertDialog.Builder(context)
			.setTitle(titleRes)
			.setMessage(messageRes)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	/**
	 * Runs the task when OK is pressed; cancel or back leave everything as it is.
	 */
	public static void showConfirmation(Context context, int titleRes, int messageRes, Runnable task, boolean cancelable) {
		new AlertDialog.Builder(context)
			.setTitle(titleRes)
			.setMessage(messageRes)
			.setCancelable(cancelable)
			.setPositiveButton(R.string.ok, new ConfirmClickListener(task))
			.setNegativeButton(R.string.cancel, null)
			.show();
	}
}
