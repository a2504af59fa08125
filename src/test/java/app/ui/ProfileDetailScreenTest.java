/*
 * Walks one profile's detail screen through adding a Ringtone action, setting its sound through
 * the picker result, and removing it with a long press. After each step it checks both the list
 * adapter and what the database holds for the profile.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonor.fences.R;
import com.syvonor.fences.actions.RingtoneAction;
import com.syvonor.fences.data.DataItem;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ProfileDetailScreenTest extends ScreenTestBase {

	@Test
	public void addChangeRemoveAction() {
		// The profile is saved before start so the list shows it as row 0.
		Profile profile = new Profile("Home");
		profile.save(RuntimeEnvironment.getApplication());
		start();
		ListView profiles = (ListView)shown().getView().findViewById(R.id.list);
		shadowOf(profiles).performItemClick(0);
		idle();
		ListView actions = (ListView)shown().getView().findViewById(R.id.actions);

		menu(R.id.add_action);
		// The item index is looked up by label, so the test does not depend on where Ringtone sits
		// among the choices.
		clickItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(activity.getString(R.string.ringtone)));
		Database db = Database.getInstance(activity);
		assertEquals(1, actions.getAdapter().getCount());
		assertTrue(db.getActionsForProfile(profile.getRowId()).get(0) instanceof RingtoneAction);

		// The row's own view opens the picker; its result reaches the action through MainActivity.
		actions.getChildAt(0).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri uri = Uri.parse("content://media/internal/audio/media/7");
		// With a media info provider, the shadow player accepts any URI, which the summary lookup
		// needs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Pausing and resuming around receiveResult delivers the result to a paused activity, as
		// the platform does, and lets the resumed screen refresh before idle runs posted work.
		controller.pause();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
		controller.resume();
		idle();
		List saved = db.getActionsForProfile(profile.getRowId());
		// The picked URI is looked for in the saved action's JSON from DataItem.gson.
		assertTrue(DataItem.gson.toJson(saved.get(0)).contains(uri.toString()));
		// Once a sound is set, the row's summary must no longer be the none label.
		assertNotEquals(activity.getString(R.string.none), ((TextView)actions.getChildAt(0).findViewById(R.id.summary)).getText().toString());

		// The long-click listener is called directly with a null view. The positive button of the
		// dialog it opens confirms the removal.
		actions.getOnItemLongClickListener().onItemLongClick(actions, null, 0, 0);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, actions.getAdapter().getCount());
		assertTrue(db.getActionsForProfile(profile.getRowId()).isEmpty());
	}
}
