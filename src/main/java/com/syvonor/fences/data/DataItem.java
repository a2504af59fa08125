/*
 * Base for persisted items: each item becomes one table row that holds its class name and a Gson
 * JSON copy of its non-transient fields, and Database uses that class name to rebuild the right
 * subclass. Subclasses supply the table, the title and subtitle resources, and the list view. The
 * row id links the object to its row: save stores the id that Database returns, and delete removes
 * the row with that id.
 */
package com.syvonor.fences.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;

import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.syvonor.fences.db.Database;

public abstract class DataItem {
	
	/**
	 * Shared by all instances and built once from the first context passed to getResources.
	 */
	private static Resources resources;
	
	public static final Gson gson = new GsonBuilder().create();

	/**
	 * Transient, so Gson leaves it out of the "data" JSON; it is kept only in the "_id" column.
	 */
	private transient long rowId;

	protected DataItem() {
		this(-1);
	}

	protected DataItem(long rowId) {
		this.rowId = rowId;
	}

	/**
	 * An unsaved item (id -1) has no "_id" value, so SQLite assigns one on insert.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		if (rowId > -1)
			cv.put("_id", rowId);
		cv.put("class_name", getClass().getName());
		cv.put("data", gson.toJson(this));
		return cv;
	}
	
	public abstract String getTableName(boolean forceCreate);

	/**
	 * Only the id is read here; subclasses read their own columns after calling this.
	 */
	public void readFromCursor(Cursor c) {
		final int idIndex = c.getColumnIndex("_id");
		if (idIndex != -1) {
			rowId = c.getLong(idIndex);
		}
	}

	public abstract String getTypeName();
	
	public abstract int getTitleRes();
	
	/**
	 * Database.save returns -1 on failure, so the id is kept only when it is positive.
	 */
	public boolean save(Context context) {
		boolean saved = false;
		long rowId = Database.getInstance(context).save(this);
		if (rowId > 0) {
			this.rowId = rowId;
			saved = true;
		}
		return saved;
	}
	
	public abstract int getSubtitleRes();
	
	public abstract View createView(Context context);
	
	/**
	 * True only when exactly one row was removed.
	 */
	public boolean delete(Context context) {
		return Database.getInstance(context).delete(this) == 1;
	}

	public String getTitle(Context context) {
		return getResources(context).getString(getTitleRes());
	}
	
	/**
	 * Titles always resolve with an English configuration and ignore the device locale.
	 */
	protected final Resources getResources(Context context) {
		if (resources == null) {
			Configuration cfg = new Configuration();
			cfg.locale = new Locale("en");
			resources = new Resources(context.getAssets(), null, cfg);
		}
		return resources;
	}

	/** Unique ID in database, if negative creates new entry */
	public long getRowId() {
		return rowId;
	}

}
