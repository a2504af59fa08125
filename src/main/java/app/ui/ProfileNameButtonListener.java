package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * OK button of the profile name dialog: hands the press to ProfileNameClickListener and closes the
 * dialog only once that listener cleared dialogShowing, that is once the name was saved.
 */
class ProfileNameButtonListener implements View.OnClickListener {

	final ProfileListFragment owner;
	private final AlertDialog dialog;
	private final ProfileNameClickListener nameListener;

	ProfileNameButtonListener(ProfileListFragment owner, AlertDialog dialog, ProfileNameClickListener nameListener) {
		this.owner = owner;
		this.dialog = dialog;
		this.nameListener = nameListener;
	}

	@Override
	public void onClick(View view) {
		nameListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		if(!owner.dialogShowing) {
			dialog.dismiss();
		}
	}
}
