/*
 * Wraps one SharedPreferences store, named by Constants.PREF_NAME, behind a lazily created
 * singleton. Getters return "", 0, 0f or false for absent keys, so only contains can tell an
 * absent key from a stored default. Each setter opens its own editor and returns the result of
 * commit, which writes synchronously. The get-and-remove helpers read first and then delete, as
 * two separate steps.
 */
package com.briralix.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    private SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
        this.sp = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The first caller's context creates the store. Later calls ignore their context and return
     * the same instance.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    //  Allows you to quickly check if the key exists. 
    public boolean contains(String key) {
        return sp.contains(key);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public long getLong(String key) {
        return sp.getLong(key, 0);
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean remove(String key) {
        Editor editor = sp.edit();
        return editor.remove(key).commit();
    }

    public boolean putString(String key, String value) {
        Editor editor = sp.edit();
        return editor.putString(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        Editor editor = sp.edit();
        return editor.putLong(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        Editor editor = sp.edit();
        //  Set a Boolean value in the preferences editor, to be written back. 
        return editor.putBoolean(key, value).commit();
    }

    public boolean putFloat(String key, float value) {
        Editor editor = sp.edit();
        return editor.putFloat(key, value).commit();
    }

    /**
     * Returns the stored value, or "" when the key is absent, and removes the key either way.
     * Likewise, getLongAndRemove on a missing key returns 0.
     */
    public String getStringAndRemove(String key) {
        String value = getString(key);
        remove(key);
        return value;
    }

    public boolean getBooleanAndRemove(String key) {
        boolean value = getBoolean(key);
        remove(key);
        return value;
    }

    public long getLongAndRemove(String key) {
        long value = getLong(key);
        remove(key);
        return value;
    }

}
