/*
 * Cancel button for the add-trigger dialog; it dismisses the dialog and clears the owner's
 * dialogOpen so the dialog can open again.
 */
package app.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final TriggersFragment owner;

	CancelDialogListener(TriggersFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.dialogOpen = false;
	}
}
