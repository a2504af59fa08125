package com.syvonor.fences.actions;

import android.media.AudioManager;

/**
 * Puts a stream back to the volume it had before the preview tone.
 */
class VolumeRestoreTask implements Runnable
{
    final SoundAction action;
    private final AudioManager audioManager;
    private final int volume;

    VolumeRestoreTask(final SoundAction action, final AudioManager audioManager, final int volume)
    {
        this.action = action;
        this.audioManager = audioManager;
        this.volume = volume;
    }

    @Override
    public void run() { audioManager.setStreamVolume(action.getStreamType(), volume, 0); }
}
