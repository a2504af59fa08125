package com.syvonor.fences.actions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvonor.fences.data.DataItem;

/**
 * Persisted in the "action" table; the owning profile and the forced flag are written as their own
 * columns so SQL can select on them.
 */
public abstract class Action extends DataItem
{
    private transient long mProfileId;
    private transient boolean mForced;

    @Override
    public ContentValues toContentValues()
    {
        final ContentValues cv = super.toContentValues();
        cv.put("profile_id", mProfileId);
        cv.put("isActive", mForced ? 1 : 0);
        return cv;
    }

    @Override
    public final String getTableName(final boolean forceCreate) { return "action"; }

    @Override
    public void readFromCursor(final Cursor cursor)
    {
        super.readFromCursor(cursor);
        // Type listings carry no "profile_id", so the columns are read only where present.
        final int profileIndex = cursor.getColumnIndex("profile_id");
        if (profileIndex != -1) mProfileId = cursor.getLong(profileIndex);
        final int activeIndex = cursor.getColumnIndex("isActive");
        if (activeIndex != -1) mForced = cursor.getInt(activeIndex) == 1;
    }

    @Override
    public String getTypeName() { return "action"; }

    /**
     * The icon, as for triggers.
     */
    @Override
    public int getSubtitleRes() { return getIconRes(); }

    public abstract int getIconRes();

    /**
     * Gives a new action the profile it belongs to; it takes effect on the next save.
     */
    public void setProfileId(final long profileId) { mProfileId = profileId; }

    /**
     * A forced action is picked again in the next trigger round; it takes effect on the next save.
     */
    public void setForced(final boolean forced) { mForced = forced; }

    /**
     * Applies the action and returns the action that restores the old setting, or null when there
     * is none.
     */
    public Action perform(final Context context) { return getUndoAction(context); }

    public abstract Action getUndoAction(Context context);

    /**
     * Saves the action after the user changed it in its view.
     */
    public void notifyChanged(final Context context) { save(context); }
}
