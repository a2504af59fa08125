/*
 * Creates and upgrades the SQLite schema for profiles, their actions and triggers, the action and
 * trigger type catalogs, geofences and notifications. Every getWritableDatabase or
 * getReadableDatabase call raises a shared open count under the helper's lock, and each close
 * lowers it, so callers pair each open with one close. onCreate builds the tables, SQL triggers
 * and a view, seeds the type tables, shows the guide and records an install event. onUpgrade
 * applies version steps in order.
 */
package com.syvonor.fences.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import app.analytics.AnalyticsHelper;

import com.syvonor.fences.GuideActivity;
import com.syvonor.fences.actions.AlarmVolume;
import com.syvonor.fences.actions.AutoBrightness;
import com.syvonor.fences.actions.AutoRotate;
import com.syvonor.fences.actions.Bluetooth;
import com.syvonor.fences.actions.BluetoothTether;
import com.syvonor.fences.actions.BrightnessLevel;
import com.syvonor.fences.actions.CallVolume;
import com.syvonor.fences.actions.HapticFeedback;
import com.syvonor.fences.actions.LaunchShortcutAction;
import com.syvonor.fences.actions.Led;
import com.syvonor.fences.actions.MediaVolume;
import com.syvonor.fences.actions.MobileData;
import com.syvonor.fences.actions.NotificationToneAction;
import com.syvonor.fences.actions.NotificationVolume;
import com.syvonor.fences.actions.RingtoneAction;
import com.syvonor.fences.actions.ScreenTimeout;
import com.syvonor.fences.actions.Sound;
import com.syvonor.fences.actions.Sync;
import com.syvonor.fences.actions.Wifi;
import com.syvonor.fences.actions.WifiTether;
import com.syvonor.fences.triggers.BluetoothTrigger;
import com.syvonor.fences.triggers.LocationTrigger;
import com.syvonor.fences.triggers.PowerTrigger;
import com.syvonor.fences.triggers.TimeTrigger;
import com.syvonor.fences.triggers.WifiTrigger;
import com.syvonor.fences.triggers.receivers.BluetoothConnectedReceiver;
import com.syvonor.fences.triggers.receivers.LocationReceiver;
import com.syvonor.fences.triggers.receivers.PowerChangedReceiver;
import com.syvonor.fences.triggers.receivers.TimeTriggerReceiver;
import com.syvonor.fences.triggers.receivers.WifiConnectedReceiver;

import java.util.ArrayList;

/**
 * Information about the database and how to create it, and how to update it to a newer version.
 */
class FenceDatabaseHelper extends SQLiteOpenHelper {
	Context context;

	FenceDatabaseHelper(Context context) {
		// Schema version 2; onUpgrade must step any older database up to exactly this value or it
		// throws.
		super(context, "fences.db", null, 2);
		this.context = context;
	}

	/**
	 * Number of currently outstanding opens of the database connection.
	 *
	 * @see #getReadableDatabase()
	 * @see #getWritableDatabase()
	 * @see #close()
	 */
	private int openCount;

	/**
	 * Undoes one count raised by getWritableDatabase; with two callers open, the first close only
	 * drops the count to 1 and the connection stays open until the second close.
	 */
	@Override
	public void close() {
		// Only close the underlying connection once every opener has closed it.
		synchronized (this) {
			openCount--;
			if (openCount == 0) {
				super.close();
			}
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// We only use one db connection ever, so return the read/write version.
		return getWritableDatabase();
	}

	/**
	 * Opens or reuses the connection and counts the caller as a holder, under the same lock close
	 * uses, so the count and the connection state change together.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			final SQLiteDatabase db = super.getWritableDatabase();
			openCount++;
			return db;
		}
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// SQLite enforces REFERENCES only when foreign keys are on for the connection. With them
		// on, an action or trigger row must name a class_name already in its type table, and a
		// profile can be deleted only because the delete_profile trigger removes the referencing
		// rows before the delete.
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("Helper", "onCreate");

		// ON CONFLICT REPLACE on _id means inserting a profile with an existing _id replaces that
		// row, and the insert_profile trigger relies on this to reorder priorities.
		db.execSQL("CREATE TABLE profile (" +
		           "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, " +
		           "name TEXT NOT NULL, " +
		           "class_name TEXT NOT NULL, " +
		           "data TEXT, " +
		           "priority INTEGER DEFAULT 0, " +
		           "UNIQUE (name)" +
		           ");");

		db.execSQL("CREATE TABLE action_type ( " +
		           "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		           "class_name TEXT NOT NULL, " +
		           "data TEXT DEFAULT \"{}\", " +
		           "UNIQUE (class_name)" +
		           ");");

		db.execSQL("CREATE TABLE action (" +
		           "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, " +
		           "class_name TEXT REFERENCES action_type" +
		           "(class_name), " +
		           "data TEXT, " +
		           "profile_id INTEGER REFERENCES profile(" +
		           "_id), " +
		           "isActive INTEGER, " +
		           "UNIQUE (class_name, " +
		           "profile_id)" +
		           ");");

		db.execSQL("CREATE TABLE trigger_type ( " +
		           "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		           "class_name TEXT NOT NULL, " +
		           "receiver_name TEXT, " +
		           "data TEXT DEFAULT \"{}\", " +
		           "UNIQUE (class_name)" +
		           ");");

		db.execSQL("CREATE TABLE trigger (" +
		           "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, " +
		           "class_name TEXT REFERENCES trigger_type" +
		           "(class_name), " +
		           "data TEXT" +
		           ");");

		db.execSQL("CREATE TABLE trigger_to_profile (" +
		           "trigger_id INTEGER REFERENCES trigger" +
		           "(_id), " +
		           "profile_id INTEGER REFERENCES profile" +
		           "(_id), " +
		           "CONSTRAINT link " +
		           "PRIMARY KEY (profile_id, " +
		           "trigger_id) " +
		           "ON CONFLICT IGNORE" + // Duplicate links between a trigger and a profile are ignored
		           ");");

		db.execSQL("CREATE TABLE geofence (" +
		           "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, " +
		           "class_name TEXT NOT NULL, " +
		           "data TEXT, " +
		           "name TEXT NOT NULL" +
		           ");");

		// Delete actions, triggers, and trigger links when their corresponding profile is deleted.
		db.execSQL("CREATE TRIGGER " + "delete_profile" + " BEFORE DELETE ON " +
		           "profile " + "FOR EACH ROW BEGIN " +
		           "DELETE FROM action " +
		           "WHERE profile_id=old._id; " +
		           "DELETE FROM trigger " +
		           "WHERE _id IN " +
		           "(SELECT trigger_id " +
		           "FROM trigger_to_profile " +
		           "WHERE profile_id=old._id);" +
		           "DELETE FROM trigger_to_profile " +
		           "WHERE profile_id=old._id;" +
		           "END;");

		// Delete the profile links of a trigger when the trigger is removed.
		db.execSQL("CREATE TRIGGER " + "delete_trigger" + " BEFORE DELETE ON trigger " +
		           "FOR EACH ROW BEGIN " +
		           "DELETE FROM trigger_to_profile " +
		           "WHERE trigger_id=old._id;" +
		           "END;");

		// Keeps priorities contiguous on every profile insert, including the replace of an
		// existing _id. Take A=0, B=1, C=2 and move A to 2: the first UPDATE lowers B and C to 0
		// and 1, the second matches nothing, and the replaced A lands at 2. Moving C to 0 instead
		// raises A and B to 1 and 2. For a new row with no _id given, SQLite reports new._id as -1
		// here, so only rows at or above the new priority shift up by one.
		db.execSQL("CREATE TRIGGER insert_profile BEFORE INSERT ON profile BEGIN " +
		           // Shift down the profiles passed when an existing profile moves to a higher priority value
		           "UPDATE profile SET priority=priority-1 " +
		           "WHERE priority<=new.priority AND priority>" +
		           "(SELECT priority FROM profile " +
		           "WHERE _id=new._id); " +
		           // Shift up the profiles at or above the new priority for a new or lowered profile
		           "UPDATE profile SET priority=priority+1 " +
		           "WHERE priority>=new.priority AND " +
		           "(new._id=-1 OR priority<" +
		           "(SELECT priority FROM profile " +
		           "WHERE _id=new._id)); END;");

		// Lists each trigger type's receiver_name with the number of profile links to triggers of
		// that type. Unmatched LEFT JOIN rows compare to NULL and are not counted, so a type with
		// no links reports 0, and one wifi trigger linked to two profiles reports 2.
		db.execSQL("CREATE VIEW " + "receiver_status" + " AS SELECT " +
		           "receiver_name, count(" +
		           "class_name=active_triggers) " +
		           "FROM trigger_type " +
		           "LEFT JOIN (SELECT class_name as active_triggers " +
		           "FROM trigger_to_profile " +
		           "JOIN trigger " +
		           "ON _id=trigger_id) " +
		           "ON class_name=active_triggers " +
		           "GROUP BY class_name;");

		db.execSQL("CREATE TABLE notification ( " +
		           "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		           "profile INTEGER" +
		           ");");

		// When the mock classes are on the classpath, they are registered first, with no receiver
		// for the trigger. Otherwise Class.forName throws and only the real types are added.
		try {
			Class<?> action = Class.forName("com.ds.fences.mock.MockAction");
			insertActionTypes(db, action);

			Class<?> trigger = Class.forName("com.ds.fences.mock.MockTrigger");
			insertTriggerTypes(db, new Pair<>(trigger, null));

		} catch (ClassNotFoundException e) {
			// Not testing, do nothing.
		}

		// Seeds action_type so that later action rows satisfy the foreign key; the fully qualified
		// class name is the stored key.
		insertActionTypes(db,
				AlarmVolume.class, AutoBrightness.class, AutoRotate.class, Bluetooth.class, BrightnessLevel.class,
				CallVolume.class, HapticFeedback.class, MediaVolume.class, MobileData.class,
				Led.class, NotificationToneAction.class, NotificationVolume.class, ScreenTimeout.class,
				Sound.class, Sync.class, RingtoneAction.class, Wifi.class, WifiTether.class,
				BluetoothTether.class, LaunchShortcutAction.class);
		insertTriggerTypes(db,
				new Pair<Class<?>, Class<?>>(WifiTrigger.class, WifiConnectedReceiver.class),
				new Pair<Class<?>, Class<?>>(BluetoothTrigger.class, BluetoothConnectedReceiver.class),
				new Pair<Class<?>, Class<?>>( PowerTrigger.class, PowerChangedReceiver.class),
				new Pair<Class<?>, Class<?>>(TimeTrigger.class, TimeTriggerReceiver.class),
				new Pair<Class<?>, Class<?>>(LocationTrigger.class, LocationReceiver.class));

		// Runs only on first creation and not on upgrade, so the guide and the install event
		// happen once per new database.
		GuideActivity.show(context);
		recordInstallation();
	}

	/**
	 * Sends a system/installed analytics event carrying the device's Settings.Secure.ANDROID_ID;
	 * ItemsCreatedNotifier calls it again after an upgrade.
	 */
	void recordInstallation() {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		AnalyticsHelper.sendEvent(context, "system", "installed", android_id);
	}

	/**
	 * Builds one multi-row INSERT, with first as the trigger class and second as its receiver
	 * class. Two pairs give VALUES ("a.T", "a.R"), ("b.T", "null"), where an absent second is
	 * written as the quoted text null. Empty or null input returns early, because a VALUES list
	 * with no rows is not valid SQL. A class_name that already exists fails the whole statement on
	 * UNIQUE.
	 */
	private static void insertTriggerTypes(SQLiteDatabase db, Pair<?, ?>... types) {
		if (types == null || types.length <= 0)
			return;

		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO ").append("trigger_type")
				.append(" (").append("class_name")
				.append(", ").append("receiver_name").append(") VALUES");
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				insert.append(",");
			}
			Pair<?, ?> pair = types[i];
			insert.append(" (\"").append(((Class<?>) pair.first).getName()).append("\", \"");
			insert.append(pair.second == null ? "null" : ((Class<?>) pair.second).getName()).append("\")");
		}
		db.execSQL(insert.append(";").toString());
	}

	/**
	 * Uses the same single-statement build with class_name only, so two classes give VALUES
	 * ("a.X"), ("a.Y"). A class already present fails the statement on UNIQUE, so each upgrade
	 * step adds only types that are new to it.
	 */
	private static void insertActionTypes(SQLiteDatabase db, Class<?>... types) {
		if (types == null || types.length <= 0)
			return;

		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO ").append("action_type")
				.append(" (").append("class_name").append(") VALUES");
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				insert.append(",");
			}
			insert.append(" (\"").append(types[i].getName()).append("\")");
		}
		db.execSQL(insert.append(";").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("Helper", "onUpgrade "+oldVersion+" to "+newVersion);
		
		int version = oldVersion;
		ArrayList<Runnable> items = new ArrayList<>();
		if (version < 2) {
			insertActionTypes(db, WifiTether.class, BluetoothTether.class, LaunchShortcutAction.class);
			// Queued rather than run here, so it starts only after every upgrade step has
			// finished.
			items.add(new ItemsCreatedNotifier(this));
			version++;
		}
		// Catches a newVersion with no matching step. A jump to 3 with only the 1-to-2 step leaves
		// version at 2 and throws.
		if (version != newVersion) {
			throw new IllegalStateException("Failed to upgrade db: " + version + " != " + newVersion);
		}
		if (items.size() > 0) {
			// Queued tasks run in order on a separate thread named Upgrade, so onUpgrade returns
			// without waiting for them.
			new Thread(new RunnableBatch(this, items), "Upgrade").start();
		}
	}
}
