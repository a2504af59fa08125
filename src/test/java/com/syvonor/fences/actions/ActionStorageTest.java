/*
 * Checks that actions persist through Database. A saved Wi-Fi action reads back with its value,
 * its profile id and its forced flag. Changes made through each row's controls are written back
 * without a further save call. A database downgraded to schema version 1 gains back the three
 * action types that version 2 registered. setUp resets the database singleton so that each test
 * opens the database with its own application.
 */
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
import com.syvonor.fences.db.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionStorageTest
{
    private Application context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // The database singleton would otherwise keep an earlier test's application.
        TestSupport.resetDatabase();
    }

    /**
     * Saves a profile named Home and returns its row id, failing the test if save reports failure.
     */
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

        // The list is raw because it holds mixed action subclasses, and each element is cast as
        // needed.
        final List actions = Database.getInstance(context).getActionsForProfile(profileId);
        assertEquals(1, actions.size());
        final Wifi read = (Wifi)actions.get(0);
        assertTrue(read.isEnabled());
        final ContentValues values = read.toContentValues();
        assertEquals(Long.valueOf(profileId), values.getAsLong("profile_id"));
        // The forced flag set above is expected here as isActive equal to 1 in the stored values.
        assertEquals(Integer.valueOf(1), values.getAsInteger("isActive"));
    }

    @Test
    public void changedRowsSaveTheirAction()
    {
        final long profileId = saveProfile();
        final Wifi wifi = new Wifi();
        final BrightnessLevel level = new BrightnessLevel();
        final ScreenTimeout timeout = new ScreenTimeout();
        // Each action is saved once before its control changes, so each already has a row when the
        // control changes it.
        for (final Action action : new Action[] { wifi, level, timeout })
        {
            action.setProfileId(profileId);
            assertTrue(action.save(context));
        }

        ((Switch)wifi.createView(context).findViewById(R.id.button)).setChecked(true);
        final SeekBar bar = (SeekBar)level.createView(context).findViewById(R.id.bar);
        bar.setProgress(120);
        // setProgress does not go through a touch, so onStopTrackingTouch is called by hand to let
        // the action take the new value.
        level.onStopTrackingTouch(bar);
        // The spinner's listener is attached by a task posted to the row, which runs once the row
        // is shown.
        final Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(timeout.createView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        final Spinner spinner = (Spinner)activity.findViewById(R.id.spinner);
        // The listener is called directly with position 3 and no view, as a user's pick would call
        // it.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3);

        final List actions = Database.getInstance(context).getActionsForProfile(profileId);
        assertEquals(3, actions.size());
        for (final Object action : actions)
        {
            // The order of the returned actions is not relied on; each is checked by its class.
            if (action instanceof Wifi) assertTrue(((Wifi)action).isEnabled());
            else if (action instanceof BrightnessLevel) assertEquals(120, ((BrightnessLevel)action).getProgress());
            else assertEquals(3, ((ScreenTimeout)action).getSelection());
        }
    }

    @Test
    public void versionOneDatabaseGainsTheVersionTwoActionTypes()
    {
        final long profileId = saveProfile();
        final Wifi wifi = new Wifi();
        wifi.setChecked(true);
        wifi.setProfileId(profileId);
        assertTrue(wifi.save(context));
        // Version 2 only registered three more action types; without them the schema is version 1's.
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("fences.db").getPath(), null, 0);
        db.execSQL("DELETE FROM action_type WHERE class_name IN (?, ?, ?)", new Object[] { WifiTether.class.getName(),
                BluetoothTether.class.getName(), LaunchShortcutAction.class.getName() });
        // Setting the version back to 1 and dropping the singleton makes the next getInstance open
        // a file older than the current schema.
        db.setVersion(1);
        db.close();
        TestSupport.resetDatabase();

        final Database database = Database.getInstance(context);
        final List<String> unused = new ArrayList<String>();
        for (final Object type : database.getUnusedActionTypes(profileId)) unused.add(type.getClass().getName());
        // The profile already uses Wi-Fi, so 19 types remain unused, and the list must include the
        // three restored types.
        assertEquals(19, unused.size());
        assertTrue(unused.contains(WifiTether.class.getName()));
        assertTrue(unused.contains(BluetoothTether.class.getName()));
        assertTrue(unused.contains(LaunchShortcutAction.class.getName()));
        final List actions = database.getActionsForProfile(profileId);
        // The existing Wi-Fi action survives the upgrade with its value.
        assertEquals(1, actions.size());
        assertTrue(((Wifi)actions.get(0)).isEnabled());
    }
}
