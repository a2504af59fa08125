package com.syvonor.fences.actions;

import android.media.AudioManager;

import com.syvonor.fences.R;

/**
 * Volume slider bound to the alarm audio stream.
 */
public class AlarmVolume extends SoundAction
{
    @Override
    public int getTitleRes() { return R.string.alarm_volume; }

    @Override
    public int getIconRes() { return R.drawable.alarm_volume; }

    @Override
    protected int getStreamType() { return AudioManager.STREAM_ALARM; }
}
