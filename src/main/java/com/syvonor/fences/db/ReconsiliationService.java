/*
 * IntentService that runs trigger reconciliation one intent at a time on its worker thread; the
 * static methods only start it with an action. It enables or disables broadcast receivers through
 * Database, registers or removes Play Services location updates, and handles trigger events by
 * finding matching triggers, performing their profiles' actions by priority and showing a
 * notification. Getting a location connection blocks the worker until a connection callback calls
 * notify, and on failure an alarm sends the schedule action again with a longer delay.
 */
package com.syvonor.fences.db;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import app.analytics.AnalyticsHelper;
import com.syvonor.fences.Preferences;
import com.syvonor.fences.actions.Action;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.notifications.FenceNotifier;
import com.syvonor.fences.triggers.LocationTrigger;
import com.syvonor.fences.triggers.PowerTrigger;
import com.syvonor.fences.triggers.TimeTrigger;
import com.syvonor.fences.triggers.Trigger;
import com.syvonor.fences.triggers.receivers.LocationReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ReconsiliationService extends IntentService
		implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	public ReconsiliationService() {
		super("ReconsiliationService");
	}

	private PendingIntent createReceiverIntent(int flags) {
		// Every call uses request code 0 and the same explicit intent, so the FLAG_NO_CREATE
		// lookup finds the PendingIntent that an earlier requestLocationUpdates call registered.
		return PendingIntent.getBroadcast(this, 0, new Intent(this, LocationReceiver.class), flags);
	}
	
	private LocationClient connectLocationClient(long retry) {
		LocationClient client = new LocationClient(this, this, this);
		if (!client.isConnected() && !client.isConnecting()) {
			Log.d("ReconsiliationService", "connecting");
			client.connect();
		}
		// Block until one of the connection callbacks notifies this service
		synchronized(this) {
			if (client.isConnecting()) {
				try {
					Log.v("ReconsiliationService", "waiting for location to connect");
					wait();
				} catch (InterruptedException e) {
					Log.v("ReconsiliationService", "interrupted");
				}
			}
		}
		if (client.isConnected()) {
			Log.v("ReconsiliationService", "connected");
		} else {
			Log.v("ReconsiliationService", "not connected, connect and resend the intent");
			// The delay grows by squaring, so the default 2 minutes waits 4, the resent retry of 4
			// waits 16, then 256 minutes.
			retry *= retry;
			((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(
					AlarmManager.ELAPSED_REALTIME, 
					SystemClock.elapsedRealtime() + TimeUnit.MILLISECONDS.convert(retry, TimeUnit.MINUTES), 
					PendingIntent.getService(this, 0, new Intent(this, ReconsiliationService.class).
							setAction("com.syvonor.action.SCHEDULE_LOCATION_UPDATE").
							putExtra("retry", retry), 
							PendingIntent.FLAG_ONE_SHOT));
		}
		return client;
	}
	
	public static void refreshReceivers(Context context) {
		Intent i = new Intent(context, ReconsiliationService.class);
		i.setAction("com.syvonor.action.RECEIVERS");
		context.startService(i);
	}
	
	public static void triggerProfile(Context context, Profile profile) {
		Intent i = new Intent(context, ReconsiliationService.class);
		i.setAction("com.syvonor.action.TRIGGER_PROFILE");
		i.putExtra("profile_id", profile.getRowId());
		context.startService(i);
	}
	
	public static void scheduleLocationUpdate(Context context, boolean forceUpdate) {
		Intent i = new Intent(context, ReconsiliationService.class);
		i.setAction("com.syvonor.action.SCHEDULE_LOCATION_UPDATE");
		i.putExtra("force_update", forceUpdate);
		context.startService(i);
	}
	
	/**
	 * Any exception, including an unknown class name, is logged and stops the rest of the handling
	 * for that bundle.
	 */
	private void handleTriggerBundle(Database database, Bundle bundle)
	{
		try
		{
			if (bundle != null)
			{
				List triggers = database.getTriggersOfClass(Class.forName(bundle.getString("class_name")));
				List matchedTriggers = new ArrayList();
				Iterator triggerIter = triggers.iterator();
				Trigger trigger;
				while (triggerIter.hasNext()) {
					trigger = (Trigger)triggerIter.next();
					if (trigger.matches(this, bundle)) {
						matchedTriggers.add(trigger);
					}
				}
				int matchCount = matchedTriggers.size();
				String triggerIds[] = new String[matchCount];
				for (int i = 0; i < matchCount; i++) {
					trigger = (Trigger)matchedTriggers.get(i);
					triggerIds[i] = String.valueOf(trigger.getRowId());
					AnalyticsHelper.sendActionEvent(this, trigger, "triggered");
				}

				// Selects the actions of profiles linked to any matched trigger, plus every action
				// where isActive is 1, sorted so the lowest priority value comes first.
				List actions = database.queryRows("action JOIN profile ON profile_id=profile._id", new String[] { "DISTINCT action.*" }, 
						new String[] { "profile_id IN (SELECT profile_id FROM trigger_to_profile WHERE trigger_id IN (" + 
						Database.placeholders(matchCount) + 
						")) OR isActive=1" }, triggerIds, "priority ASC");

				// Only the first action of each class is performed
				Set performedClasses = new HashSet();
				// Example: if profiles with priority 1 and 5 both have an action of the same
				// class, only the priority 1 action runs and is forced, the other is marked not
				// forced, and both are saved.
				for (Iterator iter = actions.iterator(); iter.hasNext();) {
					Action action = (Action)iter.next();
					Class clazz = action.getClass();
					if (performedClasses.contains(clazz)) {
						action.setForced(false);
					} else {
						try {
							action.perform(this);
							AnalyticsHelper.sendEvent(this, action.getTypeName(), "performed", action.getTitle(this));
						} catch (Exception e) {
							AnalyticsHelper.sendException(this, action.getTypeName(), "performed", action.getTitle(this), e);
						} 
						action.setForced(true);
						performedClasses.add(clazz);
					}
					action.save(this);
				}
				// Profiles are notified only when they are linked to a matched trigger, not when
				// they were picked only through isActive.
				Set profileIds = database.getProfileIdsForTriggers(triggerIds);
				FenceNotifier.show(this, (Long[]) profileIds.toArray(new Long[profileIds.size()]));
				// Matched triggers are activated only after their actions ran and the notification
				// was shown.
				for (Iterator iter = matchedTriggers.iterator(); iter.hasNext();) {
					Trigger matched = (Trigger)iter.next();
					matched.activate(this);
				}
			}
		} catch (Exception e) {
			Log.w("ReconsiliationService", e);
		}
	}

	private void updateLocationUpdates(Database database, boolean forceRefresh, long retryMinutes)
	{
		// With FLAG_NO_CREATE this is null when no update PendingIntent exists, so it tells
		// whether location updates are registered now.
		PendingIntent receiverIntent = createReceiverIntent(PendingIntent.FLAG_NO_CREATE);
		List locationTriggers = database.getTriggersOfClass(LocationTrigger.class);
		boolean triggersDisabled = Preferences.getBoolean(this, "tiggers_disabled", false);
		
		// Updates are removed when triggers are disabled or no location trigger exists; if the
		// client fails to connect, the retry alarm sent by connectLocationClient tries again
		// later.
		if (receiverIntent != null && (triggersDisabled || locationTriggers.size() == 0)) {
			LocationClient client = connectLocationClient(retryMinutes);
			if (client.isConnected()) {
				client.removeLocationUpdates(receiverIntent);
				client.disconnect();
				receiverIntent.cancel();
			}
		} else if (!triggersDisabled && (forceRefresh || receiverIntent == null) && locationTriggers.size() > 0) {
			LocationClient client = connectLocationClient(retryMinutes);
			if (client.isConnected()) {
				client.requestLocationUpdates(createLocationRequest(), createReceiverIntent(PendingIntent.FLAG_UPDATE_CURRENT));
				client.disconnect();
			}
		}
	}
	
	private LocationRequest createLocationRequest()
	{
		LocationRequest request = new LocationRequest();
		// Converts 30 seconds to 30000 ms for the fastest interval.
		request.setFastestInterval(TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS));
		// The preference is stored as a string and parsed as milliseconds for setInterval.
		request.setInterval(Integer.parseInt(Preferences.getString(this, "location_scan_interval", String.valueOf(Preferences.DEFAULT_LOCATION_SCAN_INTERVAL))));
		request.setPriority(102);
		return request;
	}

	/**
	 * All three callbacks wake a worker waiting in connectLocationClient, whatever the connection
	 * result is.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		synchronized(this) {
			notify();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		synchronized(this) {
			notify();
		}
	}

	@Override
	public void onDisconnected() {
		synchronized(this) {
			notify();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		Database database = Database.getInstance(this);
		if ("com.syvonor.action.RECEIVERS".equals(action)) {
			database.updateReceiverStatus();
		} else if ("com.syvonor.action.SCHEDULE_LOCATION_UPDATE".equals(action)) {
			// A missing retry extra starts the backoff at 2 minutes.
			updateLocationUpdates(database, intent.getBooleanExtra("force_update", false), intent.getLongExtra("retry", 2));
		} else if ("com.syvonor.action.ON_BOOT".equals(action)) {
			updateLocationUpdates(database, true, 2);
			Bundle bundle = new Bundle();
			bundle.putString("class_name", PowerTrigger.class.getName());
			bundle.putInt("power", 3);
			handleTriggerBundle(database, bundle);
			Iterator iter = database.getTriggersOfClass(TimeTrigger.class).iterator();
			Trigger timeTrigger;
			while (iter.hasNext()) {
				timeTrigger = (Trigger)iter.next();
				timeTrigger.activate(this);
			}
		} else if ("com.syvonor.action.TRIGGER_PROFILE".equals(action)) {
			long profId = intent.getLongExtra("profile_id", -1);
			if (profId != -1) {
				AnalyticsHelper.sendActionEvent(this, database.loadProfile(profId), "manually_triggered");
				List actions = database.getActionsForProfile(profId);
				List undoActions = new ArrayList();
				for (Iterator iter = actions.iterator(); iter.hasNext();) {
					Action profileAction = (Action)iter.next();
					try {
						undoActions.add(profileAction.perform(this));
						AnalyticsHelper.sendEvent(this, profileAction.getTypeName(), "performed", profileAction.getTitle(this));
					} catch (Exception e) {
						AnalyticsHelper.sendException(this, profileAction.getTypeName(), "performed", profileAction.getTitle(this), e);
					}
				}
				FenceNotifier.show(this, new Long[]{ profId });
			}
		} else {
			handleTriggerBundle(database, intent.getExtras());
		}
	}
}
