/*
 * Checks the time trigger's alarm cycle. A one-off trigger made through its edit dialog sets an
 * alarm at its start time, runs its profile when the alarm fires, and is then deleted. A daily
 * rule is rearmed for the next day, and a counted rule is deleted once its count is used up. setUp
 * saves a profile whose action turns Wi-Fi on and then switches Wi-Fi off, so the Wi-Fi state
 * shows whether the profile ran. Alarms fire by handing the intent directly to TimeTriggerReceiver
 * and then running services.
 */
package com.syvonor.fences.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;

import com.syvonor.fences.actions.Wifi;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.db.TestSupport;
import com.syvonor.fences.triggers.receivers.TimeTriggerReceiver;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeTriggerAlarmTest {
	private Application app;
	private WifiManager wifi;
	/**
	 * Row id of the Work profile that every trigger here is linked to.
	 */
	private long profileId;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabase();
		app = RuntimeEnvironment.getApplication();
		// Time.setToNow reads Robolectric's clock, TimeTrigger the real one: start both alike.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

		Profile profile = new Profile("Work");
		profile.save(app);
		profileId = profile.getRowId();
		Wifi action = new Wifi();
		action.setChecked(true);
		action.setProfileId(profileId);
		action.save(app);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void fire(Intent alarm) throws Exception {
		// Earlier started services are cleared, so only the services the receiver starts are run.
		shadowOf(app).clearStartedServices();
		new TimeTriggerReceiver().onReceive(app, alarm);
		TestSupport.runServices(app);
	}

	@Test
	public void oneOffSetsAlarmRunsProfileAndIsDeleted() throws Exception {
		long now = System.currentTimeMillis();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimeTrigger trigger = new TimeTrigger();
		trigger.edit(activity, profileId);
		// Accepting the dialog with its defaults saves the trigger.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime > now);
		// The alarm is set at the trigger's start time, which must lie in the future.
		assertEquals(trigger.mStartTimeMillis, alarm.triggerAtTime);

		// Robolectric's clock is moved one second past the alarm, so the receiver sees it as due.
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime + 1000);
		fire(shadowOf(alarm.operation).getSavedIntent());

		assertTrue(wifi.isWifiEnabled());
		assertTrue(Database.getInstance(app).getTriggersOfClass(TimeTrigger.class).isEmpty());
	}

	/** Saves a trigger of the rule, started the given days ago, whose occurrence now fires. */
	private TimeTrigger fireRule(String rule, int startDaysAgo) throws Exception {
		TimeTrigger trigger = new TimeTrigger();
		trigger.mReoccuringRule = rule;
		trigger.mTime = new Time();
		trigger.mTime.set(System.currentTimeMillis());
		Calendar start = Calendar.getInstance();
		// The start is the occurrence time moved back startDaysAgo days. With 1 day and COUNT=2,
		// today's firing is the second and last occurrence.
		start.setTimeInMillis(trigger.mTime.toMillis(true));
		start.add(Calendar.DAY_OF_MONTH, -startDaysAgo);
		trigger.mStartTimeMillis = start.getTimeInMillis();
		trigger.save(app);
		trigger.linkToProfiles(app, profileId);
		// The receiver is given only the trigger's row id, in the id extra.
		fire(new Intent().putExtra("id", trigger.getRowId()));
		return trigger;
	}

	@Test
	public void dailyIsRearmedForNextDay() throws Exception {
		TimeTrigger trigger = fireRule("FREQ=DAILY", 0);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(trigger.mStartTimeMillis);
		// The rule fires on its start day, so a daily rule's next alarm is exactly one calendar
		// day later.
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(next.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void countedRuleEndsAfterItsCount() throws Exception {
		fireRule("FREQ=DAILY;COUNT=2", 1);
		assertTrue(Database.getInstance(app).getTriggersOfClass(TimeTrigger.class).isEmpty());
	}
}
