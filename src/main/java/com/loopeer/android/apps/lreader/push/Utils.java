package com.loopeer.android.apps.lreader.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

public class Utils {

    private static final String KEY_BIND_FLAG = "bind_flag";

    /**
     * Whether the push service has reported a bind; the push receiver records it with setBind.
     */
    public static boolean hasBind(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_BIND_FLAG, false);
    }

    public static void setBind(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_BIND_FLAG, true).apply();
    }

    /**
     * The value of the manifest's application meta-data with this name.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Sends the analytics event whose id is the number as text.
     */
    public static void pushEvent(Context context, int eventId) {
        MobclickAgent.onEvent(context, String.valueOf(eventId));
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
