/*
 * Writes each spinner pick back into the SpinnerAction reached through its SpinnerSetupTask: it
 * stores the position as the selection and then calls notifyChanged with the kept context. An
 * empty selection is ignored.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener
{
    final SpinnerSetupTask spinnerTask;
    private final Context context;

    SpinnerItemListener(final SpinnerSetupTask spinnerTask, final Context context)
    {
        this.spinnerTask = spinnerTask;
        this.context = context;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // The position is stored before notifying, so notifyChanged sees the new value.
        spinnerTask.action.setSelection(position);
        spinnerTask.action.notifyChanged(context);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) { }
}
