/*
 * Slider for the notification stream volume; SoundAction does the work, and this class supplies
 * only the title, the icon and STREAM_NOTIFICATION.
 */
package com.syvonor.fences.actions;

import android.media.AudioManager;

import com.syvonor.fences.R;

public class NotificationVolume extends SoundAction
{
    @Override
    public int getTitleRes() { return R.string.notification_volume; }

    @Override
    public int getIconRes() { return R.drawable.audio_notification; }

    @Override
    protected int getStreamType() { return AudioManager.STREAM_NOTIFICATION; }
}
