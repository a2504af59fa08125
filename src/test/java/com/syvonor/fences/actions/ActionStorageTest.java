package com.syvonor.fences.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.syvonor.fences.R;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActionStorageTest
{
    private Application context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // The database singleton would otherwise keep an earlier test's application.
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
    }

    private long saveProfile()
    {
        final Profile profile = new Profile("Home");
        assertTrue(profile.save(context));
        return profile.getRowId();
    }

    @Test
    public void savedActionKeepsValueProfileAndForcedFlag()
    {
        final long profileId = saveProfile();
        final Wifi wifi = new Wifi();
        wifi.setChecked(true);
        wifi.setProfileId(profileId);
        wifi.setForced(true);
        assertTrue(wifi.save(context));

        final List actions = Database.getInstance(context).getActionsForProfile(profileId);
        assertEquals(1, actions.size());
        final Wifi read = (Wifi)actions.get(0);
        assertTrue(read.isEnabled());
        final ContentValues values = read.toContentValues();
        assertEquals(Long.valueOf(profileId), values.getAsLong("profile_id"));
        assertEquals(Integer.valueOf(1), values.getAsInteger("isActive"));
    }

    @Test
    public void changedRowsSaveTheirAction()
    {
        final long profileId = saveProfile();
        final Wifi wifi = new Wifi();
        final BrightnessLevel level = new BrightnessLevel();
        final ScreenTimeout timeout = new ScreenTimeout();
        for (final Action action : new Action[] { wifi, level, timeout })
        {
            action.setProfileId(profileId);
            assertTrue(action.save(context));
        }

        ((Switch)wifi.createView(context).findViewById(R.id.button)).setChecked(true);
        final SeekBar bar = (SeekBar)level.createView(context).findViewById(R.id.bar);
        bar.setProgress(120);
        level.onStopTrackingTouch(bar);
        // The spinner's listener is attached by a task posted to the row, which runs once the row
        // is shown.
        final Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(timeout.createView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        final Spinner spinner = (Spinner)activity.findViewById(R.id.spinner);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3);

        final List actions = Database.getInstance(context).getActionsForProfile(profileId);
        assertEquals(3, actions.size());
        for (final Object action : actions)
        {
            if (action instanceof Wifi) assertTrue(((Wifi)action).isEnabled());
            else if (action instanceof BrightnessLevel) assertEquals(120, ((BrightnessLevel)action).getProgress());
            else assertEquals(3, ((ScreenTimeout)action).getSelection());
        }
    }

    @Test
    public void versionOneDatabaseGainsTheVersionTwoActionTypes()
    {
        // The version 1 schema is version 2's; version 2 only registered three more action types.
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("fences.db"), null);
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, name TEXT NOT NULL, "
                + "class_name TEXT NOT NULL, data TEXT, priority INTEGER DEFAULT 0, UNIQUE (name));");
        db.execSQL("CREATE TABLE action_type (_id INTEGER PRIMARY KEY AUTOINCREMENT, class_name TEXT NOT NULL, "
                + "data TEXT DEFAULT \"{}\", UNIQUE (class_name));");
        db.execSQL("CREATE TABLE action (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "class_name TEXT REFERENCES action_type(class_name), data TEXT, profile_id INTEGER REFERENCES profile(_id), "
                + "isActive INTEGER, UNIQUE (class_name, profile_id));");
        db.execSQL("CREATE TABLE trigger_type (_id INTEGER PRIMARY KEY AUTOINCREMENT, class_name TEXT NOT NULL, "
                + "receiver_name TEXT, data TEXT DEFAULT \"{}\", UNIQUE (class_name));");
        db.execSQL("CREATE TABLE trigger (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "class_name TEXT REFERENCES trigger_type(class_name), data TEXT);");
        db.execSQL("CREATE TABLE trigger_to_profile (trigger_id INTEGER REFERENCES trigger(_id), "
                + "profile_id INTEGER REFERENCES profile(_id), CONSTRAINT link PRIMARY KEY (profile_id, trigger_id) ON CONFLICT IGNORE);");
        db.execSQL("CREATE TABLE geofence (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, class_name TEXT NOT NULL, "
                + "data TEXT, name TEXT NOT NULL);");
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile INTEGER);");
        final Class[] v1Types = { AlarmVolume.class, AutoBrightness.class, AutoRotate.class, Bluetooth.class,
                BrightnessLevel.class, CallVolume.class, HapticFeedback.class, MediaVolume.class, MobileData.class, Led.class,
                NotificationToneAction.class, NotificationVolume.class, ScreenTimeout.class, Sound.class, Sync.class,
                RingtoneAction.class, Wifi.class };
        for (final Class type : v1Types) db.execSQL("INSERT INTO action_type (class_name) VALUES (?)", new Object[] { type.getName() });
        db.execSQL("INSERT INTO profile (_id, name, class_name, data) VALUES (1, 'Home', ?, '{}')", new Object[] { Profile.class.getName() });
        db.execSQL("INSERT INTO action (class_name, data, profile_id, isActive) VALUES (?, '{\"mEnabled\":true}', 1, 0)",
                new Object[] { Wifi.class.getName() });
        db.setVersion(1);
        db.close();

        final Database database = Database.getInstance(context);
        final List<String> unused = new ArrayList<String>();
        for (final Object type : database.getUnusedActionTypes(1)) unused.add(type.getClass().getName());
        assertEquals(19, unused.size());
        assertTrue(unused.contains(WifiTether.class.getName()));
        assertTrue(unused.contains(BluetoothTether.class.getName()));
        assertTrue(unused.contains(LaunchShortcutAction.class.getName()));
        final List actions = database.getActionsForProfile(1);
        assertEquals(1, actions.size());
        assertTrue(((Wifi)actions.get(0)).isEnabled());
    }
}
