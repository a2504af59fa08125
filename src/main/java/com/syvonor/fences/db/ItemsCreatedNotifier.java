/*
 * Replays analytics after an upgrade. It resends the install event, then sends one created event
 * for every stored profile, action, trigger and geofence, one kind after another.
 */
package com.syvonor.fences.db;

import app.analytics.AnalyticsHelper;

import com.syvonor.fences.actions.Action;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.location.SimpleGeofence;
import com.syvonor.fences.triggers.Trigger;

import java.util.List;

class ItemsCreatedNotifier implements Runnable {
    private final FenceDatabaseHelper helper;

    ItemsCreatedNotifier(FenceDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.recordInstallation();

        // Runs on the Upgrade thread after onUpgrade has returned, and reads every list through
        // the Database singleton for the helper's context.
        Database db = Database.getInstance(helper.context);
        List<Profile> profiles = db.getProfiles();
        for (Profile profile : profiles) {
            AnalyticsHelper.sendActionEvent(helper.context, profile, "created");
        }
        List<Action> actions = db.getActions();
        for (Action action : actions) {
            AnalyticsHelper.sendActionEvent(helper.context, action, "created");
        }
        List<Trigger> triggers = db.getTriggers();
        for (Trigger trigger : triggers) {
            AnalyticsHelper.sendActionEvent(helper.context, trigger, "created");
        }
        List<SimpleGeofence> fences = db.getGeofences();
        for (SimpleGeofence fence : fences) {
            AnalyticsHelper.sendActionEvent(helper.context, fence, "created");
        }
    }
}
