/*
 * On click it only clears the owning profile list fragment's dialogShowing flag; it does not
 * dismiss the dialog itself.
 */
package app.ui;

import android.content.DialogInterface;

class ClearPendingClickListener implements DialogInterface.OnClickListener {
	
	final ProfileListFragment owner;

	ClearPendingClickListener(ProfileListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialogShowing = false;
	}
}
