/*
 * Starts the main activity over a database that holds one saved profile. It checks that the
 * activity's static instance is set and that the list shows exactly that profile by its name.
 */
package com.syvonor.fences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startsOnTheProfileList() {
		// The database singleton may still hold an earlier test's application.
		TestSupport.resetDatabase();
		new Profile("Home").save(RuntimeEnvironment.getApplication());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs work posted during setup before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(MainActivity.getInstance());
		ListView list = (ListView)activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// Passing a null convert view makes getView inflate a fresh row, whose text view holds the
		// profile name.
		TextView row = (TextView)list.getAdapter().getView(0, null, list).findViewById(R.id.text);
		assertEquals("Home", row.getText().toString());
	}
}
