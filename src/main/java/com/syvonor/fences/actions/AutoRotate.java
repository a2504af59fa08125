package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syvonor.fences.R;

/**
 * Switches rotation of the screen by the accelerometer.
 */
public class AutoRotate extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        // The old setting is read before it is overwritten, so the returned action restores it.
        final boolean enabled = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, isEnabled() ? 1 : 0);
        final AutoRotate value = new AutoRotate();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.auto_rotate; }

    @Override
    public int getIconRes() { return R.drawable.auto_rotate; }
}
