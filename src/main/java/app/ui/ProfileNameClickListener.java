/*
 * Saves the name typed into a profile dialog and, for a newly added profile, switches to its
 * detail screen with the action bar titled by the new name.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.syvonor.fences.R;
import com.syvonor.fences.data.Profile;

class ProfileNameClickListener implements DialogInterface.OnClickListener {
	
	final ProfileListFragment owner;
	private final EditText input;
	private final Profile profile;
	private final boolean addMode;
	
	ProfileNameClickListener(ProfileListFragment owner, EditText input, Profile profile, boolean addMode) {
		this.owner = owner;
		this.input = input;
		this.profile = profile;
		this.addMode = addMode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = input.getText().toString();
		// An empty name shows a message and leaves dialogShowing set, so the owner still treats
		// the dialog as open.
		if(TextUtils.isEmpty(name)) {
			DialogUtils.showMessage(owner.activity, R.string.empty_profile_title, R.string.empty_profile_summary);
		} else {
			profile.setName(name);
			profile.save(owner.activity);
			// Runs after save, so getRowId and getName read the profile as it was saved.
			if(addMode) {
				// Profile is a new entry
				ProfileDetailFragment fragment = new ProfileDetailFragment();
				fragment.setProfileId(profile.getRowId());
				owner.activity.getActionBar().setTitle(profile.getName());
				// Switch to the new profile
				owner.activity.showFragment(fragment);
			}
			// Reset the dialog
			owner.dialogShowing = false;
		}
	}
}
