/*
 * Ties a volume action to the music audio stream by giving SoundAction its stream type, along with
 * the title and icon resources shown for it.
 */
package com.syvonor.fences.actions;

import android.media.AudioManager;

import com.syvonor.fences.R;

/**
 * Volume slider bound to the music audio stream.
 */
public class MediaVolume extends SoundAction
{
    @Override
    public int getTitleRes() { return R.string.media_volume; }

    @Override
    public int getIconRes() { return R.drawable.media_volume; }

    @Override
    protected int getStreamType() { return AudioManager.STREAM_MUSIC; }
}
