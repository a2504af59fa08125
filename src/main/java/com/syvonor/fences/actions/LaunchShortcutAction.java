package com.syvonor.fences.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;

import java.net.URISyntaxException;

/**
 * Picks an app shortcut through the system's shortcut picker and starts it when performed; the
 * shortcut intent is kept as its URI.
 */
public class LaunchShortcutAction extends ButtonAction
{
    private String mIntentUri;
    private String mName;

    /**
     * Starting an app can't be taken back, so there is no undo action.
     */
    @Override
    public Action getUndoAction(final Context context)
    {
        if (!TextUtils.isEmpty(mIntentUri))
        {
            try
            {
                // Performed from a service, so the shortcut needs a task of its own.
                context.startActivity(Intent.parseUri(mIntentUri, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            catch (URISyntaxException e) { Log.w("LaunchShortcut", e); }
        }
        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // Request code 101 must match the one used in onClick.
                case 101:
                    final Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    if (shortcut != null)
                    {
                        mIntentUri = shortcut.toUri(0);
                        mName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        notifyChanged(context);
                    }
                    break;
            }
        }
        // Cleared on every result, cancelled ones included, so no stale pending action remains.
        MainActivity.clearPendingAction();
    }

    @Override
    public int getTitleRes() { return R.string.launch_shortcut; }

    @Override
    public int getIconRes() { return R.drawable.shortcut; }

    @Override
    protected String getSummary(final Context context)
    {
        return TextUtils.isEmpty(mIntentUri) ? context.getString(R.string.none) : mName;
    }

    @Override
    protected Drawable getIcon(final Context context) { return context.getResources().getDrawable(getIconRes()); }

    @Override
    public void onClick(final View v)
    {
        // The chooser forwards the picked app's result, which carries the shortcut intent and
        // name.
        final Intent intent = Intent.createChooser(new Intent(Intent.ACTION_CREATE_SHORTCUT), context.getString(R.string.select_shortcut));
        MainActivity.getInstance().startActivityForResult(intent, 101);
        // Registered so MainActivity can deliver the picker result back to this action.
        MainActivity.setPendingAction(this);
    }
}
