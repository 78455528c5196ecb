/*
 * Static helpers that read and write single values in one private preferences file named by
 * Constants.prefsName. The numeric and boolean getters fall back to 0 or false when a key is
 * absent. Every setter opens an editor and calls apply, which updates the in-memory values at once
 * and writes to disk in the background, so a getter called right afterwards sees the new value.
 */
package pelrafen.tool.instasave.util;

import android.content.Context;
import android.content.SharedPreferences;

import pelrafen.tool.instasave.util2.Constants;

public class SharedPrefs {

    /**
     * Reads the current total and stores it plus media_count: a stored 5 with media_count 3
     * becomes 8. A first call with 3 stores 3, since the missing key reads as 0.
     */
    public static void addCounter( Context context, int media_count) {
        int old_count = getCounter( context);
        old_count +=media_count;
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.mediaCountKey, old_count);
        editor.apply();
    }
    public static int getCounter( Context context ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        return settings.getInt(Constants.mediaCountKey, 0);
    }

    /**
     * Boxed, but never null, since getBoolean returns either the stored value or the false
     * default.
     */
    public static Boolean getUseServerFetch( Context context ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        return settings.getBoolean(Constants.useServerFetchKey, false);
    }

    /**
     * Like the other typed getters, this throws ClassCastException if the key holds a value of a
     * different type.
     */
    public static int getInt( Context context, String keyName ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        return settings.getInt(keyName, 0);
    }

    public static long getLong( Context context, String keyName ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        return settings.getLong(keyName, 0);
    }

    /**
     * Writes the same key that getUseServerFetch reads.
     */
    public static void setUseServerFetch( Context context, boolean useServerFetch ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.useServerFetchKey, useServerFetch);
        editor.apply();
    }

    public static void putString( Context context, String key, String value ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putLong( Context context, String key, long value ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * No setter for this key exists here; putString with Constants.directoryKey is the only shown
     * way to write it.
     */
    public static String getDirectory( Context context ) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        return settings.getString(Constants.directoryKey, "");
    }

    public static void putInt( Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putBoolean( Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static Boolean getBoolean( Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }
}
