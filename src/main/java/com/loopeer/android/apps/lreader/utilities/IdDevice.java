package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopeer.android.apps.lreader.LReaderApplication;

import java.util.UUID;

/**
 * A device id that stays the same: a random UUID made on the first call and kept in the app's
 * preferences from then on.
 */
public class IdDevice {

    private static final String PREFS_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    public static synchronized String getDeviceID() {
        SharedPreferences prefs = LReaderApplication.getInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
