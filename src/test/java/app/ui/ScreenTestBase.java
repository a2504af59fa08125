/*
 * Supplies the shared steps of the screen tests. Each test runs with a reset database, starts
 * MainActivity through start, and then acts on menus, the shown fragment, the newest dialog and
 * preference rows. Every helper that acts idles the main looper afterwards, so posted work such as
 * fragment changes is done before the next assertion.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.db.TestSupport;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the screen tests: a fresh database, the running MainActivity, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	/**
	 * Kept so tests can pause and resume the activity, as ProfileDetailScreenTest does around a
	 * result.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** Database is a singleton; each test has its own application and database file. */
	@Before @After
	public void resetDatabase() throws Exception {
		TestSupport.resetDatabase();
	}

	/**
	 * setup runs the activity through create, start and resume; idle then runs the work it posted.
	 */
	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * The main looper does not run posted messages by itself, so every helper that acts calls
	 * this.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * This is the fragment currently in the main content container, which changes as menus and
	 * rows are used.
	 */
	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/**
	 * This always returns the newest dialog shown anywhere, so after a step that opens a second
	 * dialog, later calls act on that one.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static void clickItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	/** Taps a row of a preference screen as the user would. */
	static Preference tap(BasePreferenceFragment fragment, String key) {
		// Rows are matched by identity against the list adapter. A preference with no visible row
		// gets no click, but it is still returned.
		Preference preference = fragment.findPreference(key);
		ListView list = (ListView)fragment.getView().findViewById(android.R.id.list);
		for(int i = 0; i < list.getAdapter().getCount(); i++) {
			if(list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, 0);
			}
		}
		idle();
		return preference;
	}

	/** The support loaders run on a background thread. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times with 10 ms sleeps, about two seconds, idling the looper each round
		// so loader results get delivered. The final assert fails if done never becomes true.
		for(int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}
}
