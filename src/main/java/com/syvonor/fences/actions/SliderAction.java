/*
 * Base for actions set with a seek bar. createView inflates the slider layout, keeps the context,
 * sets the bar's range from getMaxValue and its position from mProgress, and listens to it. Each
 * move stores the new progress and calls onValueChanged. Releasing the bar calls notifyChanged and
 * then onTrackingStopped. Subclasses hook in through the empty callback methods.
 */
package com.syvonor.fences.actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvonor.fences.R;

public abstract class SliderAction extends Action implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Transient, so it is left out when the action is serialized; it is set only in createView, so
     * notifyChanged on release relies on createView having run.
     */
    protected transient Context context;
    /**
     * Value the action applies, such as a stream volume.
     */
    private int mProgress;

    protected abstract int getMaxValue();

    public final int getProgress() { return mProgress; }

    protected final void setProgress(final int progress) { mProgress = progress; }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        setProgress(progress);
        onValueChanged();
    }

    public void onValueChanged() { }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) { onTrackingStarted(); }

    public void onTrackingStarted() { }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar)
    {
        // Notifies once per drag, on release, rather than on every progress step.
        notifyChanged(context);
        onTrackingStopped();
    }

    public void onTrackingStopped() { }

    @Override
    public View createView(final Context context)
    {
        this.context = context;
        final View view = View.inflate(context, R.layout.slider_preference, null);
        ((TextView) view.findViewById(R.id.text)).setText(getTitleRes());
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(getIconRes());
        final SeekBar bar = (SeekBar) view.findViewById(R.id.bar);
        // The max is set before the progress because a seek bar clamps progress to its max; with
        // the default max of 100, a stored value of 150 would drop to 100.
        bar.setMax(getMaxValue());
        bar.setProgress(mProgress);
        bar.setOnSeekBarChangeListener(this);
        return view;
    }
}
