/*
 * Turns the device's master auto-sync on or off. getUndoAction reads the current setting, applies
 * this action's state, and returns a Sync holding the old setting.
 */
package com.syvonor.fences.actions;

import android.content.ContentResolver;
import android.content.Context;

import com.syvonor.fences.R;

public class Sync extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        // Read before the write, so the returned action restores the earlier state.
        final boolean enabled = ContentResolver.getMasterSyncAutomatically();
        ContentResolver.setMasterSyncAutomatically(isEnabled());
        final Sync value = new Sync();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.sync; }

    @Override
    public int getIconRes() { return R.drawable.sync; }
}
