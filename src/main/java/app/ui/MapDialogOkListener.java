package app.ui;

import android.content.DialogInterface;

/**
 * OK of About's map licence dialog; closes it and lets About open another dialog.
 */
class MapDialogOkListener implements DialogInterface.OnClickListener {

	final AboutFragment owner;

	MapDialogOkListener(AboutFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.dialogShowing = false;
	}
}
