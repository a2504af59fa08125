/*
 * Exercises the path from a system event to a profile run. A trigger is saved and linked to
 * profiles; a broadcast, alarm or location reaches a receiver; the receiver starts
 * ReconsiliationService; the service applies the winning profile's Wi-Fi action and posts
 * notification 1 listing the profiles that ran. TestSupport.runServices carries each step, because
 * started services do not run by themselves under Robolectric. setUp resets the database
 * singleton, deletes the database file and clears location updates so that no trigger or fence
 * carries over. Further tests cover priority, boot, switching triggers off, dismissing the
 * notification and the analytics opt-out.
 */
package com.syvonor.fences.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;

import app.analytics.AnalyticsHelper;

import com.google.android.gms.location.LocationClient;
import com.syvonor.fences.actions.Wifi;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.location.SimpleGeofence;
import com.syvonor.fences.triggers.BluetoothTrigger;
import com.syvonor.fences.triggers.LocationTrigger;
import com.syvonor.fences.triggers.PowerTrigger;
import com.syvonor.fences.triggers.TimeTrigger;
import com.syvonor.fences.triggers.Trigger;
import com.syvonor.fences.triggers.WifiTrigger;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TriggerEventsTest {
	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		resetDatabase();
		// Clears any location updates a previous test may have left registered on LocationClient.
		new LocationClient(app, null, null).removeLocationUpdates(null);
	}

	private void resetDatabase() throws Exception {
		TestSupport.resetDatabase();
		// Deleting the file as well gives each case in fire a database with no triggers or
		// profiles.
		app.deleteDatabase("fences.db");
	}

	/**
	 * Saves a profile whose only action sets Wi-Fi to wifiOn, so the Wi-Fi state afterwards shows
	 * which profile ran.
	 */
	private Profile profile(String name, boolean wifiOn) {
		Profile profile = new Profile(name);
		profile.save(app);
		Wifi action = new Wifi();
		action.setChecked(wifiOn);
		action.setProfileId(profile.getRowId());
		action.save(app);
		return profile;
	}

	/**
	 * Saves the trigger and links it to the profiles' row ids, then runs services, so that
	 * anything started by linking has finished before an event is sent.
	 */
	private void link(Trigger trigger, Profile... profiles) {
		trigger.save(app);
		long[] ids = new long[profiles.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = profiles[i].getRowId();
		}
		trigger.linkToProfiles(app, ids);
		TestSupport.runServices(app);
	}

	/**
	 * TimeTrigger keeps its time in a private mTime, so the field is set by reflection to the
	 * given millisecond time.
	 */
	private TimeTrigger timeTrigger(long when) throws Exception {
		TimeTrigger trigger = new TimeTrigger();
		Time time = new Time();
		time.set(when);
		Field field = TimeTrigger.class.getDeclaredField("mTime");
		field.setAccessible(true);
		field.set(trigger, time);
		return trigger;
	}

	private Notification notification() {
		// Notification id 1 is the one the profile runs post.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String notificationText() {
		return notification() == null ? null : shadowOf(notification()).getContentText().toString();
	}

	private int receiverState(String name) {
		// Receivers are named by class under the triggers.receivers package; the result is the
		// package manager's enabled state for that class.
		return app.getPackageManager().getComponentEnabledSetting(
				new ComponentName(app, "com.syvonor.fences.triggers.receivers." + name));
	}

	/**
	 * Links the trigger to a fresh profile turning Wi-Fi on, sends the event and checks that the
	 * profile ran: only the extras that the trigger's matches reads can make it fire.
	 */
	private void fire(Trigger trigger, Runnable event, String name) throws Exception {
		// Wi-Fi starts off, so only the profile's action can turn it on.
		wifi.setWifiEnabled(false);
		link(trigger, profile(name, true));
		event.run();
		TestSupport.runServices(app);
		assertTrue(name, wifi.isWifiEnabled());
		// The notification text is each profile name that ran, followed by a newline.
		assertEquals(name + "\n", notificationText());
		// The database is reset between cases because this test calls fire several times in one
		// run.
		resetDatabase();
	}

	@Test
	public void eachReceiverStartsTheServiceAndItsProfileRuns() throws Exception {
		WifiTrigger wifiTrigger = new WifiTrigger();
		// The SSID is stored with quotes, while the broadcast's WifiInfo carries the bare name
		// bytes.
		wifiTrigger.setSsid("\"Home\"");
		fire(wifiTrigger, () -> {
			Intent broadcast = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			broadcast.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			broadcast.putExtra(WifiManager.EXTRA_WIFI_INFO, new WifiInfo.Builder().setSsid("Home".getBytes()).build());
			app.sendBroadcast(broadcast);
		}, "Wifi");

		BluetoothTrigger bluetoothTrigger = new BluetoothTrigger();
		bluetoothTrigger.setAddress("00:11:22:33:44:55");
		fire(bluetoothTrigger, () -> {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}, "Bluetooth");

		PowerTrigger powerTrigger = new PowerTrigger();
		// With power 1, the trigger is expected to fire on a disconnect broadcast.
		powerTrigger.setPower(1);
		fire(powerTrigger, () -> app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)), "Power");

		// The trigger is set an hour ahead, so activating it schedules an alarm, which is then
		// sent by hand instead of waited for.
		TimeTrigger timeTrigger = timeTrigger(System.currentTimeMillis() + 3600000);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		fire(timeTrigger, () -> {
			timeTrigger.activate(app);
			try {
				// PendingIntent.send throws a checked exception, which a Runnable cannot throw, so
				// it is wrapped in an AssertionError.
				shadowOf(alarms).getNextScheduledAlarm().operation.send();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, "Time");

		SimpleGeofence fence = new SimpleGeofence(52.5, 13.4, 100, 1);
		fence.setName("Park");
		fence.save(app);
		LocationTrigger locationTrigger = new LocationTrigger();
		locationTrigger.setFence(fence);
		// The location sent has exactly the fence's latitude and longitude.
		Location location = new Location("gps");
		location.setLatitude(52.5);
		location.setLongitude(13.4);
		fire(locationTrigger, () -> assertTrue(LocationClient.sendLocation(app, location)), "Location");
	}

	@Test
	public void lowestPriorityValueWinsAndNotificationListsProfiles() {
		Profile first = profile("First", true);
		// A new profile takes priority 0 and moves the older one to 1.
		Profile second = profile("Second", false);
		PowerTrigger trigger = new PowerTrigger();
		link(trigger, first, second);
		wifi.setWifiEnabled(true);
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		TestSupport.runServices(app);
		// Wi-Fi ends off: Second, which holds priority value 0, wins over First, although the
		// notification lists both.
		assertFalse(wifi.isWifiEnabled());
		String text = notificationText();
		assertTrue(text, text.contains("First\n") && text.contains("Second\n"));
	}

	@Test
	public void bootFiresBootPowerStateAndRearmsTimeTriggers() throws Exception {
		// The time is two hours ahead, truncated to a whole second, because the assertion compares
		// it exactly with the alarm time.
		long when = (System.currentTimeMillis() / 1000 + 7200) * 1000;
		TimeTrigger timeTrigger = timeTrigger(when);
		// The time trigger is saved but not linked. After boot, its alarm must be set for the same
		// time and carry its row id in the id extra.
		timeTrigger.save(app);
		PowerTrigger powerTrigger = new PowerTrigger();
		// With power 3, the linked profile is expected to run on the boot broadcast.
		powerTrigger.setPower(3);
		wifi.setWifiEnabled(false);
		link(powerTrigger, profile("Boot", true));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.runServices(app);
		assertTrue(wifi.isWifiEnabled());
		assertEquals("Boot\n", notificationText());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(when, alarm.triggerAtTime);
		assertEquals(timeTrigger.getRowId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1));
	}

	@Test
	public void turningTriggersOffDisablesReceiversAndLocationUpdates() {
		SimpleGeofence fence = new SimpleGeofence(52.5, 13.4, 100, 1);
		fence.setName("Park");
		fence.save(app);
		LocationTrigger trigger = new LocationTrigger();
		trigger.setFence(fence);
		link(trigger, profile("Out", true));
		assertTrue(LocationClient.hasLocationUpdates());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState("LocationReceiver"));

		// Turning the preference on, then refreshing the receivers and the location scheduling,
		// must disable the location receiver and stop the updates.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tiggers_disabled", true).commit();
		ReconsiliationService.refreshReceivers(app);
		ReconsiliationService.scheduleLocationUpdate(app, false);
		TestSupport.runServices(app);
		assertFalse(LocationClient.hasLocationUpdates());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState("LocationReceiver"));
	}

	@Test
	public void dismissClearsTheListedProfiles() throws Exception {
		Profile first = profile("First", true);
		Profile second = profile("Second", true);
		ReconsiliationService.triggerProfile(app, first);
		ReconsiliationService.triggerProfile(app, second);
		TestSupport.runServices(app);
		assertTrue(notificationText().contains("First\n"));
		// Sending the delete intent acts as dismissing the notification, and idling the main
		// looper delivers it.
		notification().deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notificationText());
		// After dismissal, only the newly triggered profile is listed, which shows that the
		// earlier list was cleared.
		ReconsiliationService.triggerProfile(app, second);
		TestSupport.runServices(app);
		assertEquals("Second\n", notificationText());
	}

	@Test
	public void optedOutAnalyticsSendsNothing() {
		AnalyticsHelper.setOptOut(app, true);
		// ShadowLog records log calls, so entries under the Analytics tag show whether an event
		// was sent.
		ShadowLog.clear();
		AnalyticsHelper.sendEvent(app, "system", "test", "label");
		assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
		AnalyticsHelper.setOptOut(app, false);
		AnalyticsHelper.sendEvent(app, "system", "test", "label");
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
	}
}
