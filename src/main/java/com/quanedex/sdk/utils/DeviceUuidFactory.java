/*
 * Reads a device UUID from a private preferences file and creates and saves a random one when none
 * is stored, so later instances and later runs return the same value.
 */
package com.quanedex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One UUID for the device: made on first use and kept in the app's preferences across runs.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "QUANEDEX_DEVICE";
    private static final String PREFS_DEVICE_ID = "device_uuid";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        // The class lock stops two instances built at once from each saving its own random id;
        // commit() writes synchronously, so the id is stored before the lock is released.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
