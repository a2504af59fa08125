package app.db.loader;

import android.content.Context;

import com.syvonor.fences.db.Database;

import app.loader.DataLoader;

/**
 * The triggers linked to one profile, loaded again when the trigger or geofence table changes
 * (a location trigger's text is read from its fence).
 */
public class TriggerLoader extends DataLoader {

	private final long profileId;

	public TriggerLoader(Context context, long profileId) {
		super(context);
		this.profileId = profileId;
	}

	@Override
	public Object loadInBackground() {
		// The profile id is a bind argument of the subquery on the link table.
		return Database.getInstance(getContext()).queryRows("trigger", null,
				new String[]{ "_id IN (SELECT trigger_id FROM trigger_to_profile WHERE profile_id=?)" },
				new String[]{ String.valueOf(profileId) }, null);
	}

	@Override
	protected void onStartLoading() {
		// The observers are registered before loading starts, so a change during the first load is
		// not missed.
		Database.getInstance(getContext()).registerObserver("trigger", observer);
		Database.getInstance(getContext()).registerObserver("geofence", observer);
		super.onStartLoading();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Undoes both registrations of onStartLoading.
		Database.getInstance(getContext()).unregisterObserver("trigger", observer);
		Database.getInstance(getContext()).unregisterObserver("geofence", observer);
	}
}
