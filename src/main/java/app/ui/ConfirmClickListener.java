package app.ui;

import android.content.DialogInterface;

/**
 * OK of a confirmation dialog; runs the confirmed task.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

	private final Runnable task;

	ConfirmClickListener(Runnable task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.run();
	}
}
