/*
 * Reads and writes app-wide values in the default SharedPreferences. Each method creates the
 * shared instance on first use from the context it is handed and reuses it afterwards; missing
 * keys read as "0", 0 or false.
 */
package vt.ret.dp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Pref {

    /**
     * Cached on the first call; later calls ignore their context argument.
     */
    public static SharedPreferences pref;


    public static String getString(Context context, String key) {
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the text "0", not null, so Utils.setTheme parses an unset pref_theme as
        // theme 0.
        return pref.getString(key, "0");
    }

    public static void setString(Context context, String key, String value) {
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the new value.
        pref.edit().putString(key, value).apply();
        Dlog.d("setString called : " + key + " // " + value);
    }

    public static int getInt(Context context, String key) {
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(key, value).apply();
    }
}
