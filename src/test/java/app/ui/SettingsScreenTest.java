/*
 * Checks that changing the scan interval, the trigger switch and the notification sound each
 * stores the expected preference value and, where relevant, starts the expected
 * ReconsiliationService intents in order. nextService fails unless the next started service is
 * ReconsiliationService.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

import com.syvonor.fences.Preferences;
import com.syvonor.fences.R;
import com.syvonor.fences.db.ReconsiliationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SettingsScreenTest extends ScreenTestBase {

	private SettingsFragment settings;

	private Intent nextService() {
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(ReconsiliationService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void settingsReachTheirEffect() {
		start();
		menu(R.id.settings);
		settings = (SettingsFragment)shown();
		// Services from startup are cleared so that nextService sees only those caused by the
		// settings below.
		shadowOf(activity).clearStartedServices();

		Preference interval = tap(settings, "location_scan_interval");
		// List item 2 must store 900000 and show 15 minutes as the summary.
		clickItem(2);
		assertEquals("900000", Preferences.getString(activity, "location_scan_interval", null));
		assertEquals("15 minutes", interval.getSummary());
		// A new interval requests a forced location update schedule.
		Intent reschedule = nextService();
		assertEquals("com.syvonor.action.SCHEDULE_LOCATION_UPDATE", reschedule.getAction());
		assertTrue(reschedule.getBooleanExtra("force_update", false));

		// One toggle starts two services in order, first the receivers intent and then a location
		// update schedule.
		tap(settings, "tiggers_disabled");
		assertTrue(Preferences.getBoolean(activity, "tiggers_disabled", false));
		assertEquals("com.syvonor.action.RECEIVERS", nextService().getAction());
		assertEquals("com.syvonor.action.SCHEDULE_LOCATION_UPDATE", nextService().getAction());

		// The summary shows the picked sound's title, which needs a playable sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		tap(settings, "notification_sound");
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri uri = Uri.parse("content://media/internal/audio/media/3");
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
		// The picked URI is stored as its string form.
		assertEquals(uri.toString(), Preferences.getString(activity, "notification_sound", null));
	}
}
