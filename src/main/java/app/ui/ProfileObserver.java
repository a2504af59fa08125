package app.ui;

import android.database.ContentObserver;

/**
 * Reloads the profile list when the profile table changes.
 */
class ProfileObserver extends ContentObserver {

	final ProfileListFragment owner;

	ProfileObserver(ProfileListFragment owner) {
		super(null);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.reload();
	}
}
