/*
 * Stateless static helpers that query the platform through a given Context, for connectivity,
 * manifest meta-data, running services and resources, plus pure checks and parsing of emails and
 * timestamps. None keeps state between calls.
 */
package com.quanedex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so the method
        // returns false rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNullOrEmpty(String value) {
        // Only null and "" count as empty; a string of spaces does not.
        return value == null || value.isEmpty();
    }

    /**
     * The application's meta-data value as a String, whatever its type, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns whatever type was stored, so an integer entry 5 comes back as "5"
            // through toString.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every service the platform reports, matched by fully
        // qualified class name; on recent Android versions that list holds only the app's own
        // services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A resource's id by its name and type in the app's package, 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int generateViewId() {
        // View.generateViewId returns ids that do not clash with ids from compiled resources.
        return View.generateViewId();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is false before the pattern runs; the whole string must match, so
        // trailing text fails.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Reads a date as Facebook's profile gives it, e.g. 2017-05-01T08:30:00+0000; null when it
     * can't be read.
     */
    public static Date getDateTime(String value) {
        try {
            // A new SimpleDateFormat per call because the class is not thread-safe; Locale.US
            // keeps parsing independent of the device locale, and Z expects an offset such as
            // +0000.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
