/*
 * Copies each switch toggle into its SwitchAction through setChecked and then calls notifyChanged
 * with the context kept from createView.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.widget.CompoundButton;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final SwitchAction action;
    private final Context context;

    SwitchCheckListener(final SwitchAction action, final Context context)
    {
        this.action = action;
        this.context = context;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean enabled)
    {
        action.setChecked(enabled);
        action.notifyChanged(context);
    }
}
