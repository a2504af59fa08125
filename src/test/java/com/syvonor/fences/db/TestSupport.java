package com.syvonor.fences.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Steps shared by the tests that run the app's database and its service. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Database is a singleton holding the application of the test that made it. */
	public static void resetDatabase() {
		// Clearing the static field drops the instance, so no test reads through an earlier test's
		// application.
		ReflectionHelpers.setStaticField(Database.class, "instance", null);
	}

	/** Delivers pending broadcasts, then runs every service the app started. */
	public static void runServices(Application app) {
		// Idling first delivers queued broadcasts, whose receivers are what start the services.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// Each intent is handled directly on this thread; services started meanwhile are
			// picked up because the loop polls until the queue is empty.
			Robolectric.buildIntentService(ReconsiliationService.class, intent).create().get().onHandleIntent(intent);
		}
	}
}
