package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the default preferences: Wi-Fi auto download (off until chosen), and the
 * download location, internal storage until the SD card is chosen, with its folder path.
 */
public class PrefUtils {

    private static final String KEY_WIFI_AUTO_DOWNLOAD = "wifi_auto_download";
    private static final String KEY_INTERNAL_STORAGE = "internal_storage";
    private static final String KEY_STORAGE_PATH = "storage_path";

    public static boolean isWifiAutoDownload(Context context) {
        return getPrefs(context).getBoolean(KEY_WIFI_AUTO_DOWNLOAD, false);
    }

    public static void markWifiAutoDownload(Context context, boolean autoDownload) {
        getPrefs(context).edit().putBoolean(KEY_WIFI_AUTO_DOWNLOAD, autoDownload).apply();
    }

    public static boolean isInternalStorage(Context context) {
        return getPrefs(context).getBoolean(KEY_INTERNAL_STORAGE, true);
    }

    public static void markInternalStorage(Context context, boolean internal) {
        getPrefs(context).edit().putBoolean(KEY_INTERNAL_STORAGE, internal).apply();
    }

    public static void markStorage(Context context, String path) {
        getPrefs(context).edit().putString(KEY_STORAGE_PATH, path).apply();
    }

    /**
     * The download folder: the stored one, or the internal one while none is stored.
     */
    public static String getStorage(Context context) {
        String path = getPrefs(context).getString(KEY_STORAGE_PATH, null);
        if (path == null) {
            path = Utilities.getInternalStoragePath(context);
        }
        return path;
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
