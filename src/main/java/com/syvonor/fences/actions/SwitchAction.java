/*
 * Base for actions set with an on/off switch. createView inflates the switch layout, shows the
 * stored state, and attaches a SwitchCheckListener, which writes each toggle back through
 * setChecked and notifies.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.syvonor.fences.R;

public abstract class SwitchAction extends Action
{
    /**
     * Desired on/off state that subclasses apply in getUndoAction.
     */
    private boolean mEnabled;

    public boolean isEnabled() { return mEnabled; }

    public void setChecked(final boolean enabled) { mEnabled = enabled; }

    @Override
    public View createView(final Context context)
    {
        final View view = View.inflate(context, R.layout.switch_preference, null);
        ((TextView)view.findViewById(R.id.text)).setText(getTitleRes());
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(getIconRes());
        final Switch button = (Switch)view.findViewById(R.id.button);
        // The state is set before the listener is attached, so showing the stored value does not
        // count as a change.
        button.setChecked(isEnabled());
        button.setOnCheckedChangeListener(new SwitchCheckListener(this, context));
        return view;
    }
}
