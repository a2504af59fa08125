/*
 * A named profile with a priority, stored in the "profile" table. Its name and priority are
 * transient, so they live in their own columns next to the shared "_id", "class_name" and "data"
 * columns, rather than in the JSON. readFromCursor and toContentValues keep those columns in step
 * with the fields.
 */
package com.syvonor.fences.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.syvonor.fences.R;

public class Profile extends DataItem {
	
	private transient String name;
	/**
	 * Has no setter here, so it changes only through readFromCursor.
	 */
	private transient int priority;
	
	public Profile(String name) {
		super();
		this.name = name;
	}

	@Override
	public final ContentValues toContentValues() {
		// The superclass supplies "_id", "class_name" and "data"; the name and priority columns
		// are added on top.
		ContentValues cv = super.toContentValues();
		cv.put("name", name);
		cv.put("priority", priority);
		return cv;
	}

	@Override
	public final String getTableName(boolean forceCreate) {
		return "profile";
	}

	@Override
	public final void readFromCursor(Cursor cursor) {
		super.readFromCursor(cursor);
		// These columns must be in the cursor, or getColumnIndex returns -1 for them.
		name = cursor.getString(cursor.getColumnIndex("name"));
		priority = cursor.getInt(cursor.getColumnIndex("priority"));
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getTypeName() {
		return "profile";
	}

	@Override
	public int getTitleRes() {
		return R.string.profile;
	}

	@Override
	public int getSubtitleRes() {
		return 0;
	}

	public final String getName() {
		return name;
	}

	@Override
	public View createView(Context context) {

		View view = View.inflate(context, R.layout.profile_list_item, null);
		((TextView)view.findViewById(R.id.text)).setText(getName());

		return view;
	}
	
}
