package com.loopeer.android.apps.lreader.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;

import java.io.File;

public class Utilities {

    private static final String STORAGE_FOLDER = "Download/lreader";

    public static int resolveAttributeToResourceId(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * Whether a loan of expiredDays days, counted from borrowDate (milliseconds), has run out.
     * 0 days means no limit, so it never runs out.
     */
    public static boolean expiredDay(long borrowDate, int expiredDays) {
        if (expiredDays <= 0) {
            return false;
        }
        return System.currentTimeMillis() >= borrowDate + expiredDays * TimeDateUtils.DAY_MILLIS;
    }

    /**
     * The size in bytes as the system shows it, for example "1.23 MB".
     */
    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The versionName read as a number, for example "2.0" gives 2.0; -1 if the package is missing.
     */
    public static float getVerCode(Context context) {
        float verCode = -1;
        try {
            String verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            verCode = Float.valueOf(verName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verCode;
    }

    public static String createUpdateAppToken() {
        return AESCrypt.createAppToken();
    }

    /**
     * Offers the update; accepting it downloads the package through the system DownloadManager.
     */
    public static void doNewVersionUpdate(final FragmentActivity activity, String message, final AppVersion appVersion) {
        DialogUtil.doNewVersionUpdate(activity, message, new CustomerDialogFragment.OnButtonPressedListener() {
            @Override
            public void onButton1Pressed() {

            }

            @Override
            public void onButton2Pressed() {
                downloadUpdate(activity, appVersion);
            }
        });
    }

    private static void downloadUpdate(Context context, AppVersion appVersion) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appVersion.updateurl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType(MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(appVersion.updateurl)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                context.getResources().getString(R.string.app_name) + ".apk");
        request.setTitle(appVersion.summary);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * The download folder in the app's internal storage, created if missing.
     */
    public static String getInternalStoragePath(Context context) {
        File file = new File(context.getFilesDir(), STORAGE_FOLDER);
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * The download folder on the external storage (SD card), created if missing; null when it is
     * not mounted.
     */
    public static String getExternalStoragePath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), STORAGE_FOLDER);
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }
}
