package com.syvonor.fences.actions;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvonor.fences.R;

/**
 * Switches mobile data through TelephonyManager. The previous state is read before switching, so
 * the returned MobileData restores it.
 */
public class MobileData extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        try
        {
            // Any failure, including a null service, is caught below and logged under the
            // MobileData tag.
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final boolean enabled = telephonyManager.isDataEnabled();
            // Needs MODIFY_PHONE_STATE, which only system and carrier apps hold; others get a
            // SecurityException.
            telephonyManager.setDataEnabled(isEnabled());
            final MobileData value = new MobileData();
            value.setChecked(enabled);
            return value;
        }
        catch (Exception e) { Log.w("MobileData", e); }
        // Returns null when switching fails, so callers must accept having no undo action.
        return null;
    }

    @Override
    public int getTitleRes() { return R.string.mobile_data; }

    @Override
    public int getIconRes() { return R.drawable.mobile_data; }
}
