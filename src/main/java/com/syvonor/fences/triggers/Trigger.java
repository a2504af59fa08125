/*
 * Base type for stored triggers, all kept in the "trigger" table under the "trigger" type name.
 * Each subclass supplies `edit`, which opens its configuration UI, and `matches`, which judges an
 * incoming event's params. `activate` does nothing unless overridden, as `TimeTrigger` does to
 * schedule its alarm. `linkToProfiles` associates this trigger's row id with profiles through the
 * database.
 */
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

	public boolean linkToProfiles(Context context, final long... profileIds) {
		// Uses this trigger's row id and returns whatever the database reports for the link.
		return Database.getInstance(context).linkTriggerToProfiles(getRowId(), profileIds);
	}

	@Override
	public String getTypeName() {
		return "trigger";
	}

	public abstract void edit(Context context, final long profileId);

	public abstract boolean matches(Context context, Bundle params);

}
