/*
 * Serves as the process-wide application object. It reaches the shared instance through
 * ReaderApp's singleton, initialises the Frontia and xUtils libraries on creation, and lazily
 * builds shared objects such as the device info holder and a Volley request queue. A version
 * string of package name, colon and version code is compared with a stored value to tell whether
 * the app is being entered for the first time under this version. Reading progress reported to the
 * reader is also passed on to the download records.
 */
package com.loopeer.android.apps.lreader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.frontia.FrontiaApplication;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.IdDevice;

import org.geometerplus.ReaderApp;
import org.xutils.x;

public class LReaderApplication extends ReaderApp {

    public static String PACKAGE_NAME;

    private AppInfo mAppInfo;


    /**
     * Creates the holder on the first call, so the device ID is read once per process and later
     * calls return the same object.
     */
    public static AppInfo getAppInfo() {
        if (getInstance().mAppInfo == null) {
            getInstance().mAppInfo = new AppInfo();
        }

        return getInstance().mAppInfo;
    }

    public static LReaderApplication getInstance() {
        return (LReaderApplication) ReaderApp.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this);
        x.Ext.init(this);
    }

    /**
     * Builds PACKAGE_NAME, a colon and the installed version code; for example, version code 12
     * yields PACKAGE_NAME followed by ":12". A lookup failure on its own package is rethrown as an
     * unchecked exception.
     */
    public String getVersion() {
        StringBuilder sbVersion = new StringBuilder();
        sbVersion.append(PACKAGE_NAME);
        sbVersion.append(":");
        try {
            sbVersion.append(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return sbVersion.toString();
    }

    /**
     * True when no version was ever stored or the stored one differs from getVersion, so an
     * upgrade counts as a first entry again.
     */
    public boolean isFirstEnterApp() {
        String ver = CommonPreferences.getInstance(this).getFirstEnterAPPVer();
        return TextUtils.isEmpty(ver) || !ver.equals(getVersion());
    }

    private RequestQueue mAppQueue;


    /**
     * Built on first use and kept, so all callers share one queue bound to the application
     * context.
     */
    public RequestQueue getAppRequestQueue() {
        if (mAppQueue == null) {
            mAppQueue = Volley.newRequestQueue(this);
        }
        return mAppQueue;
    }

    public static class AppInfo {
        public String deviceId;

        private AppInfo() {
            initDeviceId();
        }

        private void initDeviceId() {
            deviceId = IdDevice.getDeviceID();
        }
    }

    /**
     * Lets the reader base class record progress first, then mirrors the same id, total and read
     * counts into the download records.
     */
    @Override
    public void updateRead(long id, long total, long read) {
        super.updateRead(id, total, read);
        DownloadUtil.updateRead(id, total, read);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public String getInternalPackageName() {
        return getPackageName();
    }
}
