package com.syvonor.fences.actions;

import android.media.AudioManager;

import com.syvonor.fences.R;

/**
 * Volume slider bound to the voice call audio stream.
 */
public class CallVolume extends SoundAction
{
    @Override
    public int getTitleRes() { return R.string.call_volume; }

    @Override
    public int getIconRes() { return R.drawable.call_volume; }

    @Override
    protected int getStreamType() { return AudioManager.STREAM_VOICE_CALL; }
}
