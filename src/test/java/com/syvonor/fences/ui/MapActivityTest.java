/*
 * Runs MapActivity under Robolectric against an emptied database holding one profile, "Park", for
 * every fence to be linked to. The save helper opens a new-fence form for that profile, fills it
 * with one place and presses save, and the tests then run the queued services before they check
 * the outcome. The outcomes checked are stored rows and a location-updates registration, Wi-Fi
 * being switched on by a fix inside the fence, a blank name being rejected, and a rename showing
 * in the profile's trigger list. The Database singleton and LocationClient's process-wide updates
 * registration are shared between tests, so setUp clears both first.
 */
package com.syvonor.fences.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.ui.ScreenTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;
import com.syvonor.fences.actions.Wifi;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.db.TestSupport;
import com.syvonor.fences.location.SimpleGeofence;
import com.syvonor.fences.triggers.LocationTrigger;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.ProfileDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private Application app;
	private Database database;
	private Profile profile;

	/** Database is a singleton; it is not left bound to this test's application. */
	@After
	public void resetDatabase() throws Exception {
		TestSupport.resetDatabase();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Resetting before the file is deleted means getInstance below builds its instance on an
		// empty database, not one left over from an earlier test.
		resetDatabase();
		app.deleteDatabase("fences.db");
		// Drops any updates registration an earlier test left behind, so hasLocationUpdates and
		// sendLocation see only what this test registers.
		new LocationClient(app, null, null).removeLocationUpdates(null);
		database = Database.getInstance(app);
		profile = new Profile("Park");
		profile.save(app);
	}

	/** Fills a new trigger's form for the profile and presses save. */
	private MapActivity save(String name) {
		Intent intent = new Intent(app, MapActivity.class).putExtra("profile_id", profile.getRowId()).putExtra("fence_id", 0L);
		// setup() takes the activity through create, start and resume, so the form's views exist
		// before they are filled.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.map_name)).setText(name);
		((EditText) activity.findViewById(R.id.map_latitude)).setText("52.5");
		((EditText) activity.findViewById(R.id.map_longitude)).setText("13.4");
		((EditText) activity.findViewById(R.id.map_radius)).setText("100");
		// The activity is returned whether or not the save was accepted; callers read isFinishing
		// to tell which.
		activity.findViewById(R.id.map_save).performClick();
		return activity;
	}

	@Test
	public void savingNewFenceStoresFenceAndLinkedTriggerAndRequestsUpdates() throws Exception {
		assertTrue(save("Gate").isFinishing());
		// The location and database checks below rely on the work queued by the save having run
		// first.
		TestSupport.runServices(app);

		List fences = database.getGeofences();
		assertEquals(1, fences.size());
		SimpleGeofence fence = (SimpleGeofence) fences.get(0);
		assertEquals("Gate", fence.getName());
		assertEquals(100f, fence.getRadius(), 0);
		// No direction is entered in the form, yet the fence must be an enter fence; the Wi-Fi
		// test depends on this.
		assertTrue(fence.isEnter());
		List triggers = database.getTriggersOfClass(LocationTrigger.class);
		assertEquals(1, triggers.size());
		LocationTrigger trigger = (LocationTrigger) triggers.get(0);
		assertEquals(fence.getRowId(), trigger.getFence(app).getRowId());
		assertEquals(Collections.singleton(profile.getRowId()),
				database.getProfileIdsForTriggers(String.valueOf(trigger.getRowId())));
		assertTrue(LocationClient.hasLocationUpdates());
	}

	@Test
	public void fixInsideEnterFenceRunsProfileActions() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so the final assertion can pass only if the profile's Wi-Fi action
		// switched it on.
		wifi.setWifiEnabled(false);
		Wifi action = new Wifi();
		action.setChecked(true);
		action.setProfileId(profile.getRowId());
		action.save(app);
		save("Gate");
		TestSupport.runServices(app);

		Location fix = new Location("gps");
		// 0.0004 degrees of latitude is about 0.0004 × 111 km ≈ 44 m north of the centre, which is
		// inside the 100 m radius.
		fix.setLatitude(52.5004);
		fix.setLongitude(13.4);
		// True means an updates intent was registered by the save and delivered the fix.
		assertTrue(LocationClient.sendLocation(app, fix));
		TestSupport.runServices(app);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void missingNameSavesNothing() throws Exception {
		// A one-space name counts as missing, so the form stays open instead of finishing.
		assertFalse(save(" ").isFinishing());
		TestSupport.runServices(app);
		assertEquals(app.getString(R.string.map_missing), ShadowToast.getTextOfLatestToast());
		assertTrue(database.getGeofences().isEmpty());
		// Neither a fence nor a trigger is stored, so a rejected save leaves nothing half-written.
		assertTrue(database.getTriggers().isEmpty());
	}

	@Test
	public void savedEditOfPlaceShowsInTriggerList() throws Exception {
		save("Park");
		TestSupport.runServices(app);
		ProfileDetailFragment detail = new ProfileDetailFragment();
		detail.setProfileId(profile.getRowId());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showFragment(detail);
		// Idling the main looper lets the fragment transaction commit before the list is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.triggers).findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		// Clicking the row starts MapActivity for that trigger; getNextStartedActivity picks up
		// that intent so the edit form opens on the saved fence.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

		MapActivity edit = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.map_name)).setText("Lake");
		// Only the name changes; the other fields keep their stored values, which must still pass
		// the form's checks.
		edit.findViewById(R.id.map_save).performClick();
		TestSupport.runServices(app);
		// The row is expected to update while the fragment stays open, without the list being
		// rebuilt by hand.
		waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString().endsWith("Lake"));
	}
}
