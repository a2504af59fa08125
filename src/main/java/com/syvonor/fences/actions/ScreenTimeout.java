/*
 * Sets the system screen-off timeout from a spinner choice and returns an action that restores the
 * old timeout. The spinner shows the screen_timeout_entries labels, and getUndoAction reads the
 * millisecond string at the same index in screen_timeout_values. Both arrays must therefore have
 * the same length and order.
 */
package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.ArrayAdapter;

import com.syvonor.fences.R;

/**
 * Screen-off timeout; the selection is an index into the screen_timeout_values array of
 * milliseconds.
 */
public class ScreenTimeout extends SpinnerAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        final String[] values = context.getResources().getStringArray(R.array.screen_timeout_values);
        // If the setting is absent, the first listed value counts as the old timeout, so the undo
        // action selects index 0.
        final int timeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(values[0]));
        // getSelection must be a valid index into values and that entry must parse as an int;
        // otherwise this throws before anything is written.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(values[getSelection()]));
        // The old timeout is kept as the first listed value not shorter than it, or the longest
        // one.
        int i = 0;
        while (i < values.length - 1 && Integer.parseInt(values[i]) < timeout) i++;
        // Suppose the values are 15000, 30000 and 60000. An old timeout of 45000 stops the loop at
        // index 2. An old timeout of 120000 also gives index 2, because the loop never passes the
        // last index.
        final ScreenTimeout action = new ScreenTimeout();
        action.setSelection(i);
        return action;
    }

    @Override
    public int getTitleRes() { return R.string.screen_timeout; }

    @Override
    public int getIconRes() { return R.drawable.screen_timeout; }

    @Override
    protected ArrayAdapter createAdapter(final Context context)
    {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(context.getResources().getStringArray(R.array.screen_timeout_entries));
        return adapter;
    }
}
