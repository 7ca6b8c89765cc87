/*
 * Stores and reads strings in the app's default SharedPreferences; putString saves with apply(),
 * so the disk write happens later but getString in the same process sees the value at once.
 */
package com.lorberix.app.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读写应用的 SharedPreferences
 */
public class PreferenceUtility {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
