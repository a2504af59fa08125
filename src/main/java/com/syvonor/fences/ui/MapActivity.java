/*
 * Edits the name, centre, radius and enter-or-exit choice of a geofence, then saves it. onCreate
 * reads profile_id and fence_id. It fills the fields from the stored fence, or, when there is
 * none, prefills only the centre from a last known location. onClick parses and checks the fields
 * and updates or builds the SimpleGeofence. Only when fence_id was 0 does it also create a
 * LocationTrigger linked to the profile and start a location update schedule.
 */
package com.syvonor.fences.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syvonor.fences.R;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.db.ReconsiliationService;
import com.syvonor.fences.location.SimpleGeofence;
import com.syvonor.fences.triggers.LocationTrigger;

/**
 * Edits the fence of one location trigger. Google Maps is not used: the centre is typed as
 * latitude and longitude. A fence_id of 0 makes a new fence and trigger for profile_id.
 */
public class MapActivity extends Activity implements View.OnClickListener {

	private long mProfileId;
	private long mFenceId;

	private EditText mName;
	private EditText mLatitude;
	private EditText mLongitude;
	private EditText mRadius;
	private RadioButton mExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// Both extras default to 0 when absent, and a fence_id of 0 selects the new-fence path in
		// both onCreate and onClick.
		mProfileId = getIntent().getLongExtra("profile_id", 0);
		mFenceId = getIntent().getLongExtra("fence_id", 0);

		mName = (EditText) findViewById(R.id.map_name);
		mLatitude = (EditText) findViewById(R.id.map_latitude);
		mLongitude = (EditText) findViewById(R.id.map_longitude);
		mRadius = (EditText) findViewById(R.id.map_radius);
		mExit = (RadioButton) findViewById(R.id.map_exit);
		findViewById(R.id.map_save).setOnClickListener(this);

		// On a restore the EditTexts and the radio button bring back their own state, and loading
		// the fence again here would overwrite the user's unsaved edits.
		if (savedInstanceState != null) {
			return;
		}
		SimpleGeofence fence = Database.getInstance(this).loadGeofence(mFenceId);
		if (fence != null) {
			mName.setText(fence.getName());
			mLatitude.setText(String.valueOf(fence.getLatitude()));
			mLongitude.setText(String.valueOf(fence.getLongitude()));
			mRadius.setText(String.valueOf(fence.getRadius()));
			mExit.setChecked(fence.isExit());
		} else {
			// When the fence is new, name and radius stay empty and must be typed before saving
			// succeeds.
			Location last = getLastKnownLocation();
			if (last != null) {
				mLatitude.setText(String.valueOf(last.getLatitude()));
				mLongitude.setText(String.valueOf(last.getLongitude()));
			}
		}
	}

	/**
	 * Returns the cached fix of the first provider that has one, in the order getProviders lists
	 * them, so an older fix from an earlier provider wins over a newer one. Returns null when no
	 * enabled provider has a fix.
	 */
	private Location getLastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		String name = mName.getText().toString().trim();
		double latitude;
		double longitude;
		float radius;
		// An empty or non-numeric coordinate or radius shows map_missing and keeps the activity
		// open. Values that parse are taken exactly as typed.
		try {
			latitude = Double.parseDouble(mLatitude.getText().toString());
			longitude = Double.parseDouble(mLongitude.getText().toString());
			radius = Float.parseFloat(mRadius.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.map_missing, Toast.LENGTH_LONG).show();
			return;
		}
		// The name is checked only after the numbers parse. Both failures show the same message.
		if (name.length() == 0) {
			Toast.makeText(this, R.string.map_missing, Toast.LENGTH_LONG).show();
			return;
		}

		// A checked exit button stores transition 2; otherwise it stores 1.
		int transition = mExit.isChecked() ? 2 : 1;
		// The fence is loaded again here rather than kept from onCreate, so an edit changes the
		// stored fence in place. A null result, as for fence_id 0, builds a new one.
		SimpleGeofence fence = Database.getInstance(this).loadGeofence(mFenceId);
		if (fence == null) {
			fence = new SimpleGeofence(latitude, longitude, radius, transition);
		} else {
			fence.setLatitude(latitude);
			fence.setLongitude(longitude);
			fence.setRadius(radius);
			fence.setTransitionType(transition);
		}
		fence.setName(name);
		fence.save(this);

		// This tests the incoming id, not the fence. An edited fence keeps whatever trigger
		// already points at it, while a new fence gets a trigger, a link to profile_id and a
		// location update request.
		if (mFenceId == 0) {
			LocationTrigger trigger = new LocationTrigger();
			trigger.setFence(fence);
			trigger.save(this);
			trigger.linkToProfiles(this, mProfileId);
			ReconsiliationService.scheduleLocationUpdate(this, true);
		}
		finish();
	}
}
