/*
 * Static holder for the app's persistent settings plus two values kept only while the app runs.
 * Every read and write goes straight to the private SharedPreferences file "spk", looked up
 * through SpkApplication.getInstance() on each call. The static fields are not saved, so they
 * start over at each process start.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import org.bitspark.android.SpkApplication;

/** The app's settings, kept in its SharedPreferences, and a few switches held while it runs. */
public class DebugConfig {
    /** Set by the first BACK on the login page; a second BACK while it is set exits. */
    public static boolean backPressedOnce = false;
    /** Server time less this device's time, in milliseconds. */
    public static long serverTimeOffset = 0;

    /**
     * Fetched anew on each call rather than held in a field; Android returns the same preferences
     * object for a given name within one process.
     */
    private static SharedPreferences prefs() {
        return SpkApplication.getInstance().getSharedPreferences("spk", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
