package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences. The version recorded at the first entry (after the guide) is one stored
 * key, read by getFirstEnterAPPVer and written by setFirstEnterAPP.
 */
public class CommonPreferences {

    private static final String PREFS_NAME = "common_preferences";
    private static final String KEY_FIRST_ENTER_APP = "first_enter_app";

    private final SharedPreferences mPrefs;

    private CommonPreferences(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper over the stored preferences, so a new one each call sees the same values.
     */
    public static CommonPreferences getInstance(Context context) {
        return new CommonPreferences(context);
    }

    public String getFirstEnterAPPVer() {
        return mPrefs.getString(KEY_FIRST_ENTER_APP, null);
    }

    public void setFirstEnterAPP(String version) {
        mPrefs.edit().putString(KEY_FIRST_ENTER_APP, version).apply();
    }
}
