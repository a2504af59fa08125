/*
 * Sets the phone's ringer mode from a spinner choice. getUndoAction reads the current mode,
 * applies the selected spinner position as the new mode, and returns a Sound holding the old mode.
 * The position itself is the mode value, so entry i of sound_state_entries stands for ringer mode
 * i.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ArrayAdapter;

import com.syvonor.fences.R;

public class Sound extends SpinnerAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int previousRingerMode = audioManager.getRingerMode();
        // The spinner index goes straight to setRingerMode, so the entry order decides the mode.
        audioManager.setRingerMode(getSelection());
        final Sound action = new Sound();
        // The old mode goes back in as a spinner position, which works because position and mode
        // share one numbering.
        action.setSelection(previousRingerMode);
        return action;
    }

    @Override
    public int getTitleRes() { return R.string.sounds; }

    @Override
    public int getIconRes() { return R.drawable.sound; }

    @Override
    protected ArrayAdapter createAdapter(final Context context)
    {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(context.getResources().getStringArray(R.array.sound_state_entries));
        return adapter;
    }
}
