package app.ui;

import android.content.DialogInterface;

import com.syvonor.fences.actions.Action;

import java.util.List;

/**
 * A picked action type becomes an action of the profile: it is given the profile and saved.
 */
class ActionChoiceListener implements DialogInterface.OnClickListener {

	final ProfileDetailFragment owner;
	private final List types;

	ActionChoiceListener(ProfileDetailFragment owner, List types) {
		this.owner = owner;
		this.types = types;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the tapped entry, so types must be in the dialog's order.
		Action action = (Action)types.get(which);
		action.setProfileId(owner.profileId);
		action.save(owner.context);
		// Reloads so the new action shows.
		owner.reload();
	}
}
