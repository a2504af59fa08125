/*
 * Drives the profile detail screen in a Robolectric activity. The first test adds a power trigger
 * through the add-trigger menu and its type dialog, then deletes it by long-press and
 * confirmation, and checks that the database holds no triggers. The second test opens the
 * Bluetooth trigger editor while the adapter is switched off.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.Adapter;

import com.syvonor.fences.R;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.triggers.BluetoothTrigger;
import com.syvonor.fences.triggers.PowerTrigger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TriggerListScreenTest extends ScreenTestBase {

	@Test
	public void addByTypeThenDelete() throws Exception {
		Profile profile = new Profile("Home");
		profile.save(RuntimeEnvironment.getApplication());
		ProfileDetailFragment detail = new ProfileDetailFragment();
		detail.setProfileId(profile.getRowId());
		start();
		activity.showFragment(detail);
		idle();
		// The triggers list is a child fragment of the detail screen, so it is looked up through
		// the detail's child fragment manager only after the detail has been shown.
		final TriggersFragment triggers = (TriggersFragment)detail.getChildFragmentManager().findFragmentById(R.id.triggers);

		menu(R.id.add_trigger);
		Adapter types = shadowOf(dialog()).getAdapter();
		// The power type is found by its class rather than by a fixed index, so the test keeps
		// working if the order of the types changes.
		int power = 0;
		while(!(types.getItem(power) instanceof PowerTrigger)) {
			power++;
		}
		clickItem(power);
		// The second dialog picks the power value: choosing item 2 is what makes getPower() return
		// 2 below.
		clickItem(2);
		// The list is polled until it shows the new trigger rather than read at once.
		waitFor(() -> triggers.getCount() == 1);
		assertEquals(2, ((PowerTrigger)triggers.getItem(0)).getPower());

		// Long-clicking position 0, with null views, opens the delete confirmation, and the
		// positive button accepts it.
		triggers.onItemLongClick(null, null, 0, 0);
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> triggers.getCount() == 0);
		assertTrue(Database.getInstance(activity).getTriggers().isEmpty());
	}

	@Test
	public void bluetoothEditorWithAdapterOffShowsDevices() throws Exception {
		BluetoothAdapter.getDefaultAdapter().disable();
		start();
		new BluetoothTrigger().edit(activity, 1);
		// The editor must reach its device picker even with the adapter off, and the picker's
		// first entry is the any-device choice.
		waitFor(() -> activity.getString(R.string.select_bluetooth_device).equals(String.valueOf(shadowOf(dialog()).getTitle())));
		assertEquals(activity.getString(R.string.any_device), shadowOf(dialog()).getItems()[0]);
	}
}
