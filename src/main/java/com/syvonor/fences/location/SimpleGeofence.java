/*
 * Models a circular geofence stored in the geofence table, with a center, a radius, a transition
 * type and whether the last location was inside it. updateTransition measures each new location
 * against the radius, saves the inside or outside state when it flips, and reports whether the
 * flip matches the fence's enter or exit type. The name is added as its own column on top of what
 * the DataItem base reads and writes.
 */
package com.syvonor.fences.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.View;

import com.syvonor.fences.R;
import com.syvonor.fences.data.DataItem;

public class SimpleGeofence extends DataItem {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private int mTransitionType;
	/**
	 * Starts false, so the first location found inside an enter fence counts as entering.
	 */
	private boolean mIsWithin;
	private String mName;

	public SimpleGeofence(double latitude, double longitude, float radius, int transitionType) {
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mRadius = radius;
		this.mTransitionType = transitionType;
	}

	@Override
	public void readFromCursor(Cursor cursor) {
		super.readFromCursor(cursor);
		this.setName(cursor.getString(cursor.getColumnIndex("name")));
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setTransitionType(int transitionType) {
		mTransitionType = transitionType;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		values.put("name", this.getName());
		return values;
	}

	public void setName(String name) {
		mName = name;
	}

	// Transition type 1 means entering the fence
	public boolean isEnter() {
		return mTransitionType == 1;
	}

	// Transition type 2 means leaving the fence
	public boolean isExit() {
		return mTransitionType == 2;
	}

	/**
	 * Distances are in metres. With radius 100 and the fence last seen outside, a point 80 m away
	 * marks it inside, saves it, and returns true for an enter fence; a later point at 90 m
	 * changes nothing and returns false. A null location returns false and leaves the state as it
	 * was.
	 */
	public boolean updateTransition(Context context, Location location) {
		boolean shouldNotify = false;
		if (location != null) {
			float[] results = new float[1];
			Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), results);
			boolean isWithin = results[0] <= mRadius;
			shouldNotify = (isWithin && !mIsWithin && isEnter()) || (!isWithin && mIsWithin && isExit());
			if (isWithin != mIsWithin) {
				mIsWithin = isWithin;
				this.save(context);
			}
		}
		return shouldNotify;
	}

	@Override
	public String getTypeName() {
		return "geofence";
	}

	@Override
	public int getTitleRes() {
		return R.string.geofence;
	}

	@Override
	public int getSubtitleRes() {
		return 0;
	}

	@Override
	public View createView(Context context) {
		return null;
	}

	@Override
	public String getTableName(boolean forExport) {
		return "geofence";
	}

	public String getName() {
		return mName;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public int getTransitionType() {
		return mTransitionType;
	}

	/**
	 * A value of exactly 0.0 in either coordinate counts as no location, so (0.0, 12.5) returns
	 * false.
	 */
	public boolean hasLocation() {
		return mLongitude != 0.0 && mLatitude != 0.0;
	}
}
