package com.syvonor.fences.actions;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Puts a stream back to the volume it had before the preview tone, and releases the tone's
 * generator.
 */
class VolumeRestoreTask implements Runnable
{
    final SoundAction action;
    private final AudioManager audioManager;
    private final int volume;
    private final ToneGenerator tone;

    VolumeRestoreTask(final SoundAction action, final AudioManager audioManager, final int volume, final ToneGenerator tone)
    {
        this.action = action;
        this.audioManager = audioManager;
        this.volume = volume;
        this.tone = tone;
    }

    @Override
    public void run()
    {
        audioManager.setStreamVolume(action.getStreamType(), volume, 0);
        tone.release();
    }
}
