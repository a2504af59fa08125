/*
 * Drives the profile list through adding, renaming, triggering and deleting one profile. The
 * helpers type into the name dialog, open a row's long-press menu and assert there is a single
 * row.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syvonor.fences.R;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;

import org.junit.Test;

public class ProfileListScreenTest extends ScreenTestBase {

	/**
	 * The dialog's only view is taken to be the EditText. Pressing OK and idling lets any
	 * follow-up dialog or screen appear.
	 */
	private void name(AlertDialog dialog, String text) {
		((EditText)shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ListView list() {
		return (ListView)shown().getView().findViewById(R.id.list);
	}

	/**
	 * Always uses row 0. Menu index 0 triggers, 1 renames and 2 deletes, as the steps below rely
	 * on.
	 */
	private void rowAction(int which) {
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		clickItem(which);
	}

	private Profile only() {
		assertEquals(1, list().getAdapter().getCount());
		return (Profile)list().getAdapter().getItem(0);
	}

	@Test
	public void addRenameTriggerDelete() {
		start();
		menu(R.id.add_profile);
		AlertDialog nameDialog = dialog();
		// An empty name shows empty_profile_summary in a second dialog and leaves the name dialog
		// open.
		name(nameDialog, "");
		assertEquals(activity.getString(R.string.empty_profile_summary), shadowOf(dialog()).getMessage());
		assertTrue(nameDialog.isShowing());

		// This dismisses that message, and the still-open name dialog is then reused.
		click(DialogInterface.BUTTON_POSITIVE);
		name(nameDialog, "Home");
		assertFalse(nameDialog.isShowing());
		// Saving a new profile opens its detail screen, so going back is needed before using the
		// list.
		assertTrue(shown() instanceof ProfileDetailFragment);
		assertEquals("Home", ((Profile)Database.getInstance(activity).getProfiles().get(0)).getName());

		activity.onBackPressed();
		idle();
		rowAction(1);
		name(dialog(), "Work");
		assertEquals("Work", only().getName());

		// Services started earlier are cleared so the next started service is the one from the
		// trigger.
		shadowOf(activity).clearStartedServices();
		rowAction(0);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals("com.syvonor.action.TRIGGER_PROFILE", intent.getAction());
		assertEquals(only().getRowId(), intent.getLongExtra("profile_id", -1));

		rowAction(2);
		assertEquals(0, list().getAdapter().getCount());
		assertTrue(Database.getInstance(activity).getProfiles().isEmpty());
	}
}
