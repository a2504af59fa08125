package com.syvonor.fences.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.R;

/**
 * Action shown as a clickable row with a summary; a click opens a picker whose result MainActivity
 * hands back through onActivityResult.
 */
public abstract class ButtonAction extends Action implements View.OnClickListener
{
    /**
     * Transient, so it is not saved with the action; it is only set once createView runs.
     */
    protected transient Context context;

    protected abstract String getSummary(Context context);

    protected abstract Drawable getIcon(Context context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public View createView(final Context context)
    {
        this.context = context;
        final View view = View.inflate(context, R.layout.button_preference, null);
        ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(getIcon(context));
        ((TextView)view.findViewById(R.id.text)).setText(getTitleRes());
        ((TextView)view.findViewById(R.id.summary)).setText(getSummary(context));
        view.setOnClickListener(this);
        return view;
    }
}
