package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syvonor.fences.R;

/**
 * Switches the pulsing notification light.
 */
public class Led extends SwitchAction
{
    /**
     * Applies this switch to the pulse setting and returns a Led holding the previous state, so
     * running that one undoes the change. A missing setting counts as off.
     */
    @Override
    public Action getUndoAction(final Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        // The old setting is read before it is overwritten, so the returned action restores it.
        final boolean enabled = Settings.System.getInt(resolver, Settings.System.NOTIFICATION_LIGHT_PULSE, 0) == 1;
        Settings.System.putInt(resolver, Settings.System.NOTIFICATION_LIGHT_PULSE, isEnabled() ? 1 : 0);
        final Led value = new Led();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.led; }

    @Override
    public int getIconRes() { return R.drawable.led; }
}
