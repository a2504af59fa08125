/*
 * Checks that the first database open on a fresh install starts GuideActivity in a new task, that
 * a later open does not, and that the guide then shows its title.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvonor.fences.GuideActivity;
import com.syvonor.fences.R;
import com.syvonor.fences.db.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class GuideScreenTest extends ScreenTestBase {

	@Test
	public void guideOpensOnceOnAFreshInstall() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Reading the profiles forces the database to open, which is when the guide start is
		// expected.
		Database.getInstance(RuntimeEnvironment.getApplication()).getProfiles();
		Intent intent = app.getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		// NEW_TASK is needed because the start comes from the application context rather than from
		// an activity.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The next start of the app finds the database in place.
		resetDatabase();
		Database.getInstance(RuntimeEnvironment.getApplication()).getProfiles();
		assertNull(app.getNextStartedActivity());

		// The captured intent is reused so the guide is built as it would be launched.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		assertEquals(guide.getString(R.string.guide_title), guide.getTitle());
	}
}
