/*
 * Button handler that only dismisses its dialog and leaves the owning fragment's flags untouched.
 */
package app.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final ProfileListFragment owner;

	DismissClickListener(ProfileListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
