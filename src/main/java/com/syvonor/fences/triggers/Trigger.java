package com.syvonor.fences.triggers;

import android.content.Context;
import android.os.Bundle;

import com.syvonor.fences.data.DataItem;
import com.syvonor.fences.db.Database;

public abstract class Trigger extends DataItem {

	@Override
	public boolean save(Context context) {
		return super.save(context);
	}

	@Override
	public final String getTableName(boolean aliased) {
		return "trigger";
	}

	public void activate(Context context) {
		// Default do nothing
	}

	/**
	 * Despite the name, this calls the database method that links the trigger to the given
	 * profiles.
	 */
	public boolean unlinkFences(Context context, final long... profiles) {
		return Database.getInstance(context).linkTriggerToProfiles(getRowId(), profiles);
	}

	@Override
	public String getTypeName() {
		return "trigger";
	}

	public abstract void edit(Context context, final long fenceId);

	/**
	 * Called with the event extras; returns true when this event should fire the trigger.
	 */
	public abstract boolean matches(Context context, Bundle params);

}
