/*
 * Checks that each row of the about screen, opened from the main menu, starts its expected intent
 * or shows its dialog. tap returns the activity a row started, and assertOpens compares that
 * intent's action and URI prefix.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.syvonor.fences.GuideActivity;
import com.syvonor.fences.R;

import org.junit.Test;

public class AboutScreenTest extends ScreenTestBase {

	private AboutFragment about;

	private Intent tap(String key) {
		tap(about, key);
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertOpens(String key, String action, String uriStart) {
		Intent intent = tap(key);
		assertEquals(action, intent.getAction());
		// The data string doubles as the failure message, so a mismatch shows the actual URI.
		assertTrue(intent.getDataString(), intent.getDataString().startsWith(uriStart));
	}

	@Test
	public void eachRowOpensItsIntentOrDialog() {
		start();
		menu(R.id.about);
		about = (AboutFragment)shown();
		while(shadowOf(activity).getNextStartedActivity() != null);

		// The empty loop above drains activities started during startup, so each later tap reads
		// only its own intent.
		assertEquals("Version 1.1", about.findPreference("version").getTitle());
		assertOpens("email", Intent.ACTION_SENDTO, "mailto:");
		assertOpens("facebook", Intent.ACTION_VIEW, "https://www.facebook.com/");
		assertOpens("twitter", Intent.ACTION_VIEW, "http://twitter.com/");
		assertOpens("gplus", Intent.ACTION_VIEW, "https://plus.google.com/");
		assertOpens("donate", Intent.ACTION_VIEW, "https://www.paypal.com/");
		assertEquals(GuideActivity.class.getName(), tap("guide").getComponent().getClassName());

		// These rows start no activity and show a dialog instead. Pressing the negative button
		// must clear the fragment's dialogShowing flag.
		for(String key : new String[]{ "map", "privacy_policy" }) {
			assertNull(tap(key));
			assertTrue(about.dialogShowing);
			assertTrue(dialog().isShowing());
			click(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(about.dialogShowing);
		}
	}
}
