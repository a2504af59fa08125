package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syvonor.fences.R;

/**
 * Switches the screen brightness mode between automatic and manual.
 */
public class AutoBrightness extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        // The old setting is read before it is overwritten, so the returned action restores it.
        final boolean enabled = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, isEnabled() ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        final AutoBrightness value = new AutoBrightness();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.auto_brightness; }

    @Override
    public int getIconRes() { return R.drawable.auto_brightness; }
}
