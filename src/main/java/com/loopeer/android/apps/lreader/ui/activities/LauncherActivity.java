/*
 * Splash screen that goes full screen, starts push registration on older Android versions, and
 * after a one-second delay opens either the welcome screen on first launch or the main screen,
 * then finishes itself. The delay is a Runnable posted to mHandler, and onDestroy removes every
 * pending callback so navigation cannot happen after the activity is gone. checkUpdate queries the
 * update service and either hands off to the update prompt or falls back to the same delayed
 * navigation.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.utilities.IdDevice;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LauncherActivity extends FragmentActivity {

    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private static int SPLASH_DISPLAY_LENGTH = 1000;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*
        * 百度云推送
        * 5.0以下
        * */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !Utils.hasBind(getApplicationContext())) {
            // Skipped when Utils already reports a binding; the API key is read from the app's
            // api_key meta-data.
            PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getMetaValue(this, "api_key"));
        }
        delayToMain();
    }

    /**
     * A newer server version, compared as a float against the installed version code, opens the
     * update prompt instead of navigating. An equal or older version, or a failed call, falls
     * through to delayToMain. A null or unsuccessful response triggers neither branch.
     */
    private void checkUpdate() {
        ServiceUtils.getAppService()
                .updateService()
                .getAppVersion("QR_Android", IdDevice.getDeviceID(), "LReader",new Callback<AppVersion>() {
                    @Override
                    public void success(AppVersion appVersion, Response response) {
                        if (appVersion != null && appVersion.isSuccessed()) {
                            float currVersion = Utilities.getVerCode(LauncherActivity.this);
                            if (appVersion.ver > currVersion) {
                                Utilities.doNewVersionUpdate(LauncherActivity.this,appVersion.summary,appVersion);
                            } else {
                                delayToMain();
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        delayToMain();
                    }
                });
    }

    /**
     * Each call posts another Runnable to mHandler; all of them are cleared together in onDestroy.
     */
    public void delayToMain() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startHomeActivity();
            }
        };
        mHandler.postDelayed(runnable,SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking comes in pairs: onResume and onPause both report to
        // MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void startHomeActivity() {
        // isFirstEnterApp chooses between the welcome screen, opened with true, and the main
        // screen. In both cases the launcher finishes, so Back does not return to it.
        if (LReaderApplication.getInstance().isFirstEnterApp()) {
            NavUtil.startWelcomeActivity(this, true);
            finish();
        } else {
            NavUtil.startMainActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes all posted callbacks and messages, which cancels a pending
        // startHomeActivity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
