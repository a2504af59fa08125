package com.syvonor.fences.actions;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

public abstract class SoundAction extends SliderAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        // Applies the stored volume and returns an action that holds the previous level.
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int streamType = getStreamType();
        final int previousVolume = audioManager.getStreamVolume(streamType);
        audioManager.setStreamVolume(streamType, getProgress(), 0);
        // A fresh action of this same class, so the undo restores the same stream.
        final SoundAction action = gson.fromJson("{}", getClass());
        action.setProgress(previousVolume);
        return action;
    }

    // Plays a short preview tone at the chosen volume, then restores the previous volume
    @Override
    public synchronized void onTrackingStopped()
    {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int streamType = getStreamType();
        // The current level is kept so the preview does not change the user's volume for good.
        final int previousVolume = audioManager.getStreamVolume(streamType);
        audioManager.setStreamVolume(streamType, getProgress(), 0);
        final ToneGenerator tone = new ToneGenerator(streamType, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        // Restores the volume and releases the tone generator 100 ms after the beep starts.
        new Handler().postDelayed(new VolumeRestoreTask(this, audioManager, previousVolume, tone), 100L);
    }

    protected abstract int getStreamType();

    @Override
    protected int getMaxValue()
    {
        // Needs context, which is set only in createView, so this must not run before then.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(getStreamType());
    }
}
