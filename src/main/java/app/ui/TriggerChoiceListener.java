/*
 * Handles a pick in the add-trigger dialog: it dismisses the dialog, opens the chosen trigger's
 * editor for the owner's profile, and then clears dialogOpen. The list must be the one given to
 * TriggerChoiceAdapter, so that which matches the row that was tapped.
 */
package app.ui;

import android.content.DialogInterface;

import com.syvonor.fences.triggers.Trigger;

import java.util.List;

class TriggerChoiceListener implements DialogInterface.OnClickListener {
	
	final TriggersFragment owner;
	private final List triggers;

	TriggerChoiceListener(TriggersFragment owner, List triggers) {
		this.owner = owner;
		this.triggers = triggers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((Trigger)triggers.get(which)).edit(owner.context, owner.profileId);
		owner.dialogOpen = false;
	}
}
