/*
 * Handles a pick from a profile's action list: it dismisses the list first, then acts on the
 * chosen index using the owning fragment's activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.syvonor.fences.R;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.ReconsiliationService;

class ProfileActionListener implements DialogInterface.OnClickListener {

	final ProfileListFragment owner;
	private final Profile profile;
	
	ProfileActionListener(ProfileListFragment owner, Profile profile) {
		this.owner = owner;
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Index 0 passes the profile to ReconsiliationService.triggerProfile, 1 opens the
		// edit-profile dialog, and 2 deletes the profile; any other index only dismisses.
		switch(which) {
		case 0:
			ReconsiliationService.triggerProfile(owner.activity, profile);
			break;
		case 1:
			owner.showProfileDialog(profile, R.string.edit_profile_title, R.string.edit_profile_message);
			break;
		case 2:
			profile.delete(owner.activity);
			break;
		}
	}
}
