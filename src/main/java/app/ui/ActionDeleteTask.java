package app.ui;

import com.syvonor.fences.data.DataItem;

/**
 * Removes an action from the profile when the removal is confirmed.
 */
class ActionDeleteTask implements Runnable {

	final ProfileDetailFragment owner;
	private final DataItem action;

	ActionDeleteTask(ProfileDetailFragment owner, DataItem action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void run() {
		action.delete(owner.context);
		// Reloads so the removed action leaves the list.
		owner.reload();
	}
}
