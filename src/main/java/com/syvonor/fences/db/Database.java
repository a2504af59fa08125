/*
 * Process-wide SQLite access layer for data items, trigger–profile links, notifications and
 * broadcast receiver state. Queries rebuild each row as its stored class through Gson and then let
 * the item read its own columns. Every write that changes rows notifies the ContentObservers
 * registered for that table, and most writes also ask ReconsiliationService to refresh receivers
 * or location updates. The helper is closed after every call, so no database handle is held
 * between calls. The observer map is shared across threads and is always accessed under its own
 * lock.
 */
package com.syvonor.fences.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.analytics.AnalyticsHelper;
import app.integrity.StringDecoder;
import com.syvonor.fences.Preferences;
import com.syvonor.fences.data.DataItem;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.location.SimpleGeofence;
import com.syvonor.fences.triggers.LocationTrigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Database {
	
	/**
	 * Created lazily by the synchronized getInstance, so all callers share one helper and one
	 * observer map.
	 */
	private static Database instance;
	
	private final Context context;
	/**
	 * Maps a table name to a Set of ContentObservers for that table.
	 */
	private final Map observers;
	private FenceDatabaseHelper helper;
	
	private Database(Context context) {
		// Keeps the application context, so the singleton never holds on to the Activity or
		// Service that first asked for it.
		this.context = context.getApplicationContext();
		this.helper = new FenceDatabaseHelper(this.context);
		StringDecoder.startCheck(this.context);
		observers = new HashMap();
	}
	
	public static synchronized Database getInstance(Context context)
	{
		if (instance == null) {
			instance = new Database(context);
		}
		return instance;
	}

	/**
	 * Builds a comma-separated list of bind markers for an IN clause, for example 3 gives "?, ?,
	 * ?" and 0 or less gives "".
	 */
	public static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		if (count > 0) {
			sb.append("?");
			for (int i = 1; i < count; i++) {
				sb.append(", ?");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns null without a query for ids of 0 or less, when no row has that id, and when the
	 * stored class or JSON cannot be restored.
	 */
	private DataItem loadItem(String table, long rowId) {
		DataItem item = null;
		if (rowId > 0) {
			try {
				SQLiteDatabase database = helper.getReadableDatabase();
				final Cursor cursor = database.query(table, null, "_id=?", new String[]{ String.valueOf(rowId) }, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							String className = cursor.getString(cursor.getColumnIndex("class_name"));
							String json = cursor.getString(cursor.getColumnIndex("data"));
							try {
								// The stored class name picks the concrete subclass, and
								// readFromCursor then fills the transient fields that the JSON
								// leaves out.
								item = (DataItem) DataItem.gson.fromJson(json, Class.forName(className));
								if (item != null) {
									item.readFromCursor(cursor);
								}
							} catch (Exception e) {
								Log.w("Database", "Failed to restore data", e);
							}
						}
					} finally {
						cursor.close();
					}
				}
			} finally {
				helper.close();
			}
		}
		return item;
	}
	
	/**
	 * Observers run on the caller's thread while the lock is held, so an onChange that registers
	 * or unregisters an observer from another thread waits until all have been called.
	 */
	private void notifyObservers(String table) {
		synchronized(observers) {
			Set observers;
			if ((observers = (Set) this.observers.get(table)) != null) {
				for (Iterator i = observers.iterator(); i.hasNext();) {
					((ContentObserver)i.next()).onChange(false);
				}
			}
		}
	}
	
	/**
	 * Side effects run only when a row was actually removed; profiles also reschedule location
	 * updates because the trigger set that can fire changes.
	 */
	public int delete(DataItem item) {
		int count = 0;
		try {
			String tableName = item.getTableName(false);
			SQLiteDatabase database = helper.getWritableDatabase();
			count = database.delete(tableName, "_id=?", new String[]{String.valueOf(item.getRowId())});
			if (count > 0) {
				AnalyticsHelper.sendActionEvent(context, item, "deleted");
				notifyObservers(tableName);
				ReconsiliationService.refreshReceivers(context);
				if ((item instanceof LocationTrigger) || (item instanceof Profile)) {
					ReconsiliationService.scheduleLocationUpdate(context, false);
				}
			}
		} finally {
			helper.close();
		}
		return count;
	}
	
	public SimpleGeofence loadGeofence(long rowId) {
		return (SimpleGeofence)loadItem("geofence", rowId);
	}
	
	public List getActions() {
		return queryTable("action");
	}
	
	/**
	 * Gives only triggers whose stored class name matches exactly; subclasses of the given class
	 * are not included.
	 */
	public List getTriggersOfClass(Class c) {
		return queryRows("trigger", null, new String[] { "class_name" }, new String[] { c.getName() }, null);
	}
	
	public List queryTable(String table) {
		return queryRows(table, null, null, null, null);
	}
	
	/**
	 * Each row must have "class_name" and "data" columns; rows that cannot be deserialized are
	 * logged and skipped, so the list can be shorter than the cursor.
	 */
	public List queryRows(String table, String[] columns, String[] selection, String[] selectionArgs, String orderBy) {
		List list = new ArrayList();
		try {
			SQLiteDatabase sqlDatabase = helper.getWritableDatabase();
			String selectionString = null;
			// For example {"class_name"} becomes "class_name=?", and selectionArgs must supply one
			// value for each "?" in the final string.
			if (selection != null && selection.length > 0) {
				// Selection parts are joined with AND; a part without a placeholder is compared with "=?"
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < selection.length; i++) {
					if (i > 0)
						sb.append(" AND ");
					String column = selection[i];
					sb.append(column);
					if (!column.contains("?")) {
						sb.append("=?");
					}
				}
				selectionString = sb.toString();
			}
			Cursor c = sqlDatabase.query(table, columns, selectionString, selectionArgs, null, null, orderBy);
			if (c != null) {
				DataItem item;
				try {
					if (c.moveToFirst())
					{
						do {
							String className = c.getString(c.getColumnIndex("class_name"));
							String json = c.getString(c.getColumnIndex("data"));
							try {
								item = (DataItem) DataItem.gson.fromJson(json, Class.forName(className));
								if (item != null) {
									item.readFromCursor(c);
									list.add(item);
								}
							} catch (Exception e) {
								Log.w("Database", "Failed to restore data", e);
							}
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		} finally {
			helper.close();
		}
		return list;
	}
	
	/**
	 * Gives the distinct profile ids linked to the given trigger ids as Long values; an empty or
	 * null argument gives an empty set without a query.
	 */
	public Set getProfileIdsForTriggers(String... selectionArgs) {
		Set set = new HashSet();
		if (selectionArgs != null && selectionArgs.length > 0) {
			try {
				Cursor cursor = helper.getWritableDatabase().query(
						"trigger_to_profile", 
						new String[]{ "profile_id" }, 
						"trigger_id IN (" + placeholders(selectionArgs.length) + ")", 
						selectionArgs, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()){
							do {
								set.add(cursor.getLong(0));
							} while (cursor.moveToNext());
						}
					} finally {
						cursor.close();
					}
				}
			} finally {
				helper.close();
			}
		}
		return set;
	}
	
	/**
	 * Adding an observer twice for a table keeps one entry, because each table has a Set.
	 */
	public void registerObserver(String table, ContentObserver observer) {
		synchronized(observers) {
			Set observers;
			if ((observers = (Set) this.observers.get(table)) == null)
			{
				observers = new HashSet();
				this.observers.put(table, observers);
			}
			observers.add(observer);
		}
	}
	
	/**
	 * All links are inserted in one transaction; ids of 0 or less and empty profile lists return
	 * false without touching the database.
	 */
	public boolean linkTriggerToProfiles(long triggerId, long... profileIds) {
		boolean result = false;
		if ((triggerId > 0) && (profileIds != null) && (profileIds.length > 0)) {
			SQLiteDatabase database = helper.getWritableDatabase();
			try {
				database.beginTransaction();
				for (long id : profileIds) {
					ContentValues values = new ContentValues();
					values.put("trigger_id", triggerId);
					values.put("profile_id", id);
					database.insert("trigger_to_profile", null, values);
				}
				database.setTransactionSuccessful();
				result = true;
			} finally {
				database.endTransaction();
				helper.close();
			}
		}
		return result;
	}

	/**
	 * Inserts one "notification" row per profile id in one transaction; null or empty input
	 * returns false.
	 */
	public boolean addNotifications(Long... ids) {
		boolean result = false;
		if ((ids != null) && (ids.length > 0)) {
			SQLiteDatabase database = helper.getWritableDatabase();
			try {
				database.beginTransaction();
				for (long id : ids) {
					ContentValues values = new ContentValues();
					values.put("profile", id);
					database.insert("notification", null, values);
				}
				database.setTransactionSuccessful();
				result = true;
			} finally {
				database.endTransaction();
				helper.close();
			}
		}
		return result;
	}

	public long save(DataItem item) {
		long rowId = -1;
		if (item != null) {
			boolean add = false;
			try {
				// Only the exact id -1 inserts; any other id updates in place.
				add = item.getRowId() == -1;
				SQLiteDatabase database = helper.getWritableDatabase();
				ContentValues values = item.toContentValues();
				String tableName = item.getTableName(true);
				// A saved item's row is updated in place: SQLite checks the UNIQUE constraints
				// before the "_id" REPLACE, so a re-insert of an unchanged action or profile fails.
				rowId = add ? database.insertOrThrow(tableName , null, values)
						: database.update(tableName, values, "_id=?", new String[] { String.valueOf(item.getRowId()) }) == 1 ? item.getRowId() : -1;
				// Analytics runs only for new rows, while receivers and observers are refreshed on
				// both insert and update.
				if (rowId > 0) {
					if (add) {
						AnalyticsHelper.sendActionEvent(context, item, "created");
					}
					ReconsiliationService.refreshReceivers(context);
					if (item instanceof LocationTrigger) {
						ReconsiliationService.scheduleLocationUpdate(context, false);
					}
					notifyObservers(tableName);
				}
			} catch (SQLiteConstraintException e) {
				Log.w("Database", "save failed: ", e);
			} finally {
				helper.close();
			}
		}
		return rowId;
	}

	public Profile loadProfile(long pId) {
		return (Profile)loadItem("profile", pId);
	}

	public List getTriggers() {
		return queryTable("trigger");
	}
	
	public void unregisterObserver(String table, ContentObserver observer) {
		synchronized(observers)
		{
			Set curObservers;
			if ((curObservers = (Set) observers.get(table)) != null)
			{
				curObservers.remove(observer);
			}
		}
	}

	public List getGeofences() {
		return queryTable("geofence");
	}

	public List getActionsForProfile(long profileRowId) {
		return queryRows("action", null, new String[]{ "profile_id" }, new String[]{ String.valueOf(profileRowId) }, null);
	}

	public List getProfiles() {
		return queryTable("profile");
	}

	/**
	 * Lists action types whose class the given profile does not use yet; the fixed "0 AS isActive"
	 * column is added to every row.
	 */
	public List getUnusedActionTypes(long profileId) {
		StringBuilder where = new StringBuilder();
		where.append("class_name").
		append(" NOT IN (SELECT ").
		append("class_name").
		append(" FROM ").
		append("action").
		append(" WHERE ").
		append("profile_id").
		append("=?);");
		// The single selection part already has a "?", so queryRows uses it unchanged and binds
		// the profile id to it.
		return queryRows(
				"action_type", 
				new String[]{ "class_name", "0 AS isActive", "data" }, 
				new String[]{ where.toString() }, 
				new String[]{ String.valueOf(profileId) }, 
				null);
	}

	public List getTriggerTypes() {
		return queryRows("trigger_type", new String[]{ "class_name", "data" }, null, null, null);
	}

	/**
	 * Removes every notification row for all profiles at once.
	 */
	public void clearNotifications() {
		try {
			helper.getWritableDatabase().execSQL("DELETE FROM notification");
		} finally {
			helper.close();
		}
	}

	public Set getNotifiedProfileIds() {
		Set set = new HashSet();
		try {
			Cursor cursor = helper.getWritableDatabase().query("notification", new String[]{ "profile" }, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							set.add(cursor.getLong(0));
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		} finally {
			helper.close();
		}
		return set;
	}
	
	public void updateReceiverStatus() {
		try {
			// Each row is read by position: column 0 is the receiver class name and column 1 is
			// its trigger count.
			Cursor cursor = helper.getWritableDatabase().query("receiver_status", null, null, null, null, null, null);
			if (cursor != null) {
				try {
					if(cursor.moveToFirst()) {
						PackageManager packageManager = context.getPackageManager();
						boolean triggersDisabled = Preferences.getBoolean(this.context, "tiggers_disabled", false);
						do {
							String className = cursor.getString(0);
							int count = cursor.getInt(1);
							if (className != null) {
								// The manifest default is restored when no trigger uses the
								// receiver; disabling all triggers overrides the count.
								int status = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
								if (triggersDisabled)
									status = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
								else if (count > 0)
									status = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

								packageManager.setComponentEnabledSetting(new ComponentName(context, className), 
										status, PackageManager.DONT_KILL_APP);
							}
						} while(cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		} finally {
			helper.close();
		}
	}

}
