/*
 * Lets the user pick the phone ringtone with the system ringtone picker and applies it as the
 * device's default ringtone. onClick opens the picker with request code 101 and registers this
 * action as MainActivity's pending action. onActivityResult stores the picked URI in mPath and
 * notifies. getUndoAction applies mPath and returns a new action holding the previous ringtone.
 */
package com.syvonor.fences.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;

public class RingtoneAction extends ButtonAction
{
    /**
     * String form of the chosen ringtone URI; null or empty stands for no ringtone and shows as
     * the "none" string.
     */
    private String mPath;

    @Override
    public Action getUndoAction(final Context context)
    {
        // Remember the current ringtone before replacing it, so the returned action restores it
        final RingtoneAction action = new RingtoneAction();
        final Uri oldUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (oldUri != null) action.mPath = oldUri.toString();
        // The current ringtone is read before this write, so the returned action carries it; an
        // empty mPath sets a null default.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, !TextUtils.isEmpty(mPath) ? Uri.parse(mPath) : null);
        return action;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 101:
                    // A null URI comes from the silent entry and is kept as a null mPath.
                    final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri == null) mPath = null;
                    else mPath = uri.toString();
                    notifyChanged(context);
                    break;
            }
        }
        // Cleared whether the picker returned OK or was cancelled.
        MainActivity.clearPendingAction();
    }

    @Override
    public int getTitleRes() { return R.string.ringtone; }

    @Override
    public int getIconRes() { return R.drawable.sound; }

    @Override
    protected String getSummary(final Context context)
    {
        // With a path set, the title comes from the ringtone that the stored URI resolves to.
        return TextUtils.isEmpty(mPath) ? context.getString(R.string.none) : RingtoneManager.getRingtone(context, Uri.parse(mPath)).getTitle(context);
    }

    @Override
    protected Drawable getIcon(final Context context) { return context.getResources().getDrawable(getIconRes()); }

    @Override
    public void onClick(final View v)
    {
        // Hides the default entry and shows silent; the existing URI preselects the current
        // ringtone, or none when mPath is empty.
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getString(R.string.ringtone_title))
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(mPath) ? null : Uri.parse(mPath));
        MainActivity.getInstance().startActivityForResult(intent, 101);
        // onActivityResult clears this registration once the picker returns.
        MainActivity.setPendingAction(this);
    }
}
