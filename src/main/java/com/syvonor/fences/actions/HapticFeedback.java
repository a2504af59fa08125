package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syvonor.fences.R;

/**
 * Switches vibration on touch.
 */
public class HapticFeedback extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        // The old setting is read before it is overwritten, so the returned action restores it.
        final boolean enabled = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, isEnabled() ? 1 : 0);
        final HapticFeedback value = new HapticFeedback();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.haptic_feedback; }

    @Override
    public int getIconRes() { return R.drawable.haptic_feedback; }
}
