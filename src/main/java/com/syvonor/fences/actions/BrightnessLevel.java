package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syvonor.fences.R;

/**
 * Screen brightness slider over the system setting's range, 0 to 255.
 */
public class BrightnessLevel extends SliderAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        // The old level is read before it is overwritten, so the returned action restores it.
        final int level = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, getProgress());
        final BrightnessLevel action = new BrightnessLevel();
        action.setProgress(level);
        return action;
    }

    @Override
    public int getTitleRes() { return R.string.brightness_level; }

    @Override
    public int getIconRes() { return R.drawable.brightness_level; }

    @Override
    protected int getMaxValue() { return 255; }
}
