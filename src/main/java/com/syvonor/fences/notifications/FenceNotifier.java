/*
 * Shows and clears a single combined notification that lists the profiles that have fired. `show`
 * records the given profile ids in the database and builds an inbox-style notification naming
 * every profile recorded so far. It then applies the sound, vibration and light preferences and
 * posts the notification under id 1. `dismiss` empties that record and cancels id 1, so the list
 * grows across `show` calls until `dismiss` runs. The notification's delete intent reaches
 * `NotificationReceiver`, which calls `dismiss`.
 */
package com.syvonor.fences.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;
import com.syvonor.fences.Preferences;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;

import java.util.Set;

public class FenceNotifier {
    /**
     * Clears the stored profile list before cancelling, so the next `show` lists only profiles
     * added after this point; id 1 is the same id `show` posts under.
     */
    public static void dismiss(final Context context) {
        Database.getInstance(context).clearNotifications();

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(1);
    }

    public static void show(Context context, final Long... profileIds) {
        if (Preferences.getBoolean(context, "notification_enabled", true)) {
            // This check runs only after the enabled preference passes, so with notifications off,
            // or with no ids given, nothing is written to the database either.
            if (profileIds == null || profileIds.length <= 0) {
                return;
            }

            // `buildNotification` writes the ids to the database before anything is posted.
            final Notification notification = buildNotification(context, profileIds);

            if (Preferences.getBoolean(context, "notification_sound_enabled", false)) {
                String sound = Preferences.getString(context, "notification_sound", null);

                // Routes the sound through the ring stream, so the ringer volume controls it.
                notification.audioStreamType = AudioManager.STREAM_RING;

                // An unset or empty sound preference falls back to the device default sound; any
                // other value is parsed as a sound Uri.
                if (TextUtils.isEmpty(sound)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    notification.sound = Uri.parse(sound);
                }
            }

            if (Preferences.getBoolean(context, "notification_vibrate", false)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            if (Preferences.getBoolean(context, "notification_led", false)) {
                // The show-lights flag must be set together with the default lights, or the LED
                // setting has no effect.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }

            final NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Reusing id 1 replaces any earlier notification, so only one entry is ever shown.
            nm.notify(1, notification);
        }
    }

    private static Notification buildNotification(final Context context,
            final Long[] profileIds) {

        final String title = context
                .getString(R.string.notification_header_big);

        final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);

        final StringBuilder text = new StringBuilder();

        final Database db = Database.getInstance(context);

        // The new ids are stored before the set is read back, so the list holds both earlier and
        // new profiles; because a `Set` comes back, each profile appears once.
        db.addNotifications(profileIds);

        final Set<Long> profiles = db.getNotifiedProfileIds();

        for (final Long id : profiles) {
            final Profile profile = db.loadProfile(id);

            style.addLine(profile.getName());

            text.append(profile.getName()).append("\n");
        }

        // The count is the size of the whole stored set; for example, three stored ids give a
        // header formatted with 3.
        final String contentTitle = context.getString(R.string.notification_header, profiles.size());

        final Intent intent = new Intent(context, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        final Intent dismiss = new Intent(context, NotificationReceiver.class)
                .putExtra("dismiss", true);

        final Intent revert = new Intent(context, NotificationReceiver.class)
                .putExtra("revert", true);

        // Tapping opens `MainActivity`. The delete intent sends the dismiss broadcast when the
        // user clears the notification. `FLAG_UPDATE_CURRENT` keeps the extras on any existing
        // pending intents current.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.icon)
                .setContentText(text.toString())
                .setContentInfo(String.valueOf(profiles.size()))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 1, dismiss, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        style.setSummaryText(context.getText(R.string.notification_summary_big));

        builder.setStyle(style);

        return builder.build();
    }
}
