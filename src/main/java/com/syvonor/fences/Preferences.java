package com.syvonor.fences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences, which the settings screen also uses.
 */
public final class Preferences
{
    /**
     * Five minutes, in milliseconds; one of the location_scan_interval values of the settings
     * screen.
     */
    public static final int DEFAULT_LOCATION_SCAN_INTERVAL = 300000;

    private Preferences() { }

    public static String getString(final Context context, final String key, final String defValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(final Context context, final String key, final String value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
