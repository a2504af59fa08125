/*
 * A trigger bound to a saved geofence through its database row id. `edit` opens `MapActivity` with
 * the profile and fence ids when Play services are available, and otherwise shows the services'
 * error dialog. `matches` loads the fence and lets it decide, from the location in the params,
 * whether its transition happened. The view and title also reload the fence to show its enter or
 * exit type and its name.
 */
package com.syvonor.fences.triggers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.location.SimpleGeofence;
import com.syvonor.fences.ui.MapActivity;

import app.services.PlayServices;

public class LocationTrigger extends Trigger {

	/**
	 * Row id of the geofence; only `setFence` assigns it, and `getFence` rejects negative values.
	 */
	private long mFenceId;

	@Override
	public void edit(Context context, final long profileId) {
		int errorCode = PlayServices.checkAvailability(context);
		// 0 means the services are available
        if (errorCode == 0) {
			Intent intent = new Intent(context, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("profile_id", profileId);
			intent.putExtra("fence_id", mFenceId);
			context.startActivity(intent);
		} else {
			// The error dialog is shown on `MainActivity`'s instance rather than on the given
			// context, with request code 0.
			PlayServices.getErrorDialog(errorCode, MainActivity.getInstance(), 0).show();
		}
	}

	public void setFence(final SimpleGeofence fence) {
		if (fence == null) {
			throw new NullPointerException("fence cannot be null");
		}

		// A negative row id means the fence has not been stored yet, so there is no row id that
		// could be reloaded later.
		if (fence.getRowId() < 0) {
			throw new IllegalArgumentException("Must save fence to DB first");
		}

		mFenceId = fence.getRowId();
	}

	@Override
	public boolean matches(Context context, Bundle params) {
		// `getParcelable` returns null when the key is absent, and that null is passed to
		// `updateTransition` as is.
		Location location = params.getParcelable("com.google.android.location.LOCATION");

		final SimpleGeofence fence = getFence(context);

		if (fence != null) {
			// When the fence cannot be loaded, the method returns false.
			return fence.updateTransition(context, location);
		}

		return false;
	}

	public SimpleGeofence getFence(final Context context) {
		if (mFenceId < 0) {
			throw new IllegalStateException("Must call setFence() first");
		}

		return Database.getInstance(context).loadGeofence(mFenceId);
	}

	@Override
	public int getTitleRes() {
		return R.string.location;
	}

	@Override
	public int getSubtitleRes() {
		return R.drawable.gps;
	}

	@Override
	public View createView(Context context) {
		final View item = View.inflate(context, R.layout.list_item, null);

		final TextView text = (TextView) item.findViewById(R.id.text);
		final ImageView icon = (ImageView) item.findViewById(R.id.icon);

		icon.setImageResource(getSubtitleRes());
		// Each `getFence` call reads the database; the text is the enter or exit label, a space,
		// then the fence name.
		text.setText(new StringBuilder(context.getString(getFence(context).isEnter() ? R.string.enter : R.string.exit)).append(" ").append(getFence(context).getName()));

		return item;
	}

	@Override
	public String getTitle(Context context) {
		final Resources res = getResources(context);

		// bit 1 of the transition type marks an enter transition
		return String.format("%s: %s",
					res.getString(getTitleRes()),
					res.getString((getFence(context).getTransitionType() & 1) == 1 ? R.string.enter : R.string.exit));
	}

}
