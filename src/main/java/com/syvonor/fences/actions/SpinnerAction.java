/*
 * Base for actions set with a drop-down list. createView fills the spinner from the subclass's
 * createAdapter, selects the stored position, and posts a SpinnerSetupTask that attaches a
 * SpinnerItemListener, which writes later picks back through setSelection.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvonor.fences.R;

public abstract class SpinnerAction extends Action
{
    /**
     * Selected position in the adapter.
     */
    private int mInt;

    protected abstract ArrayAdapter createAdapter(Context context);

    public int getSelection() { return mInt; }

    public void setSelection(final int value) { mInt = value; }

    @Override
    public View createView(final Context context)
    {
        final View view = View.inflate(context, R.layout.spinner_preference, null);
        ((TextView)view.findViewById(R.id.text)).setText(getTitleRes());
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(getIconRes());
        final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
        spinner.setAdapter(createAdapter(context));
        spinner.setSelection(getSelection());
        // The listener is attached in a task posted to the spinner, so it runs after this method
        // returns and after the selection above is set.
        spinner.post(new SpinnerSetupTask(this, spinner, context));
        return view;
    }
}
