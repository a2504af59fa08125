/*
 * Runnable posted to a spinner by SpinnerAction.createView. When run, it attaches a
 * SpinnerItemListener, which reaches the action through this task's action field.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.widget.Spinner;

class SpinnerSetupTask implements Runnable
{
    final SpinnerAction action;
    private final Spinner spinner;
    private final Context context;

    SpinnerSetupTask(final SpinnerAction action, final Spinner spinner, final Context context)
    {
        this.action = action;
        this.spinner = spinner;
        this.context = context;
    }

    @Override
    public void run()
    {
        spinner.setOnItemSelectedListener(new SpinnerItemListener(this, context));
    }
}
