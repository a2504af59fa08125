package app.ui;

import android.content.DialogInterface;

/**
 * OK of About's privacy dialog; closes it and lets About open another dialog.
 */
class PrivacyDialogOkListener implements DialogInterface.OnClickListener {

	final AboutFragment owner;

	PrivacyDialogOkListener(AboutFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.dialogShowing = false;
	}
}
