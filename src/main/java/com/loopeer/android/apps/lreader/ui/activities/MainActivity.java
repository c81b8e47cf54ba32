/*
 * Runs the main screen. After inflating and binding its views, it starts push registration on
 * devices below Lollipop that report no binding yet, then asks an update service for the latest
 * version and hands a prompt to Utilities when that version is higher. Each resume may open a
 * one-time QR tips screen and registers a broadcast receiver that onPause unregisters. Drawer
 * items and titlebar icons open other screens. A scan result returns through onActivityResult and
 * is routed by its URL to the video, book or magazine screen. Back closes the player first, then
 * the video container, then needs a second press within two seconds to finish.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.android.pushservice.PushManager;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.NavigationDrawerFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.IdDevice;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, LTitlebarView.OnTitlebarIconClickListener {

    /**
     * Key in the default shared preferences; it reads false until the QR tips screen has been
     * opened once.
     */
    public static final String PREF_USER_LEARNED_QRCODE = "qrcode_learned";
    /**
     * Holds the last successful version response. download() reads updateurl and summary from it,
     * so it must be set before a download starts.
     */
    private AppVersion mAppVersion;
    public String videoguid;
    public static MediaPlayer mMediaPlayer;

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(R.id.video_info_frag_container)
    public FrameLayout videoInfoFragContainer;
    @InjectView(R.id.player_info_frag_container)
    public FrameLayout playerInfoFragContainer;

    public VideoInfoFragment videoInfoFragment;

    /**
     * Reacts only to the indicator action, which is also the only action registerReceiver adds to
     * the filter; both strings must stay equal.
     */
    private BroadcastReceiver mIndicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.loopeer.android.apps.lreader.push.indicator")) {
                showIndicator();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the views are looked up in the inflated layout;
        // mTitlebarView is null before this call.
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        // Push work starts only below API 21, and only when Utils.hasBind reports no binding. The
        // key comes from Utils.getMetaValue under the name api_key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !Utils.hasBind(getApplicationContext())) {
            PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getMetaValue(this, "api_key"));
        }

        checkUpdate();
    }

    /**
     * Compares the server's integer ver with getVerCode cut to an int. For example, versionName
     * "2.5" gives 2.5f and then 2, so ver 3 shows the prompt and ver 2 does not.
     */
    private void checkUpdateOld() {
        ServiceUtils.getAppService()
                .updateService()
                .getAppVersion("QR_Android",
                        IdDevice.getDeviceID(),
                        "LReader",
                        new retrofit.Callback<AppVersion>() {
                          @Override
                          public void success(AppVersion appVersion, Response response) {
                              if (appVersion == null || !appVersion.isSuccessed()) {
                                  return;
                              }
                              mAppVersion = appVersion;
                              int versionCode = (int) getVerCode(MainActivity.this);
                              if (appVersion.ver > versionCode) {
                                  doNewVersionUpdate(appVersion.summary);
                              }
                          }

                          @Override
                          public void failure(RetrofitError error) {

                          }
                      });
    }

    public void checkUpdate() {
        // Parses Data.Version and the installed versionName as floats and compares them. For
        // example, "1.3" against an installed "1.2" gives 1.3 > 1.2, so update_tips is formatted
        // with the app name, version and compatibility and passed to Utilities.
        ServiceUtils.getAppService(this, "https://dps.service.example/api")
                .newUpdateService()
                .getAppVersion(Utilities.createUpdateAppToken(), new retrofit.Callback<AppVersion>() {
                    @Override
                    public void success(AppVersion appVersion, Response response) {
                        if (appVersion == null || !appVersion.isSuccessed()) {
                            return;
                        }
                        mAppVersion = appVersion;
                        float versionCode = Utilities.getVerCode(MainActivity.this);
                        // mAppVersion is stored before this check, so a response without Data is
                        // still kept, but it never produces a prompt.
                        if (appVersion.Data == null) return;
                        if (Float.valueOf(appVersion.Data.Version) > versionCode) {
                            String updateTips = getString(R.string.update_tips, Utils.getAppName(MainActivity.this), appVersion.Data.Version, appVersion.Data.Compatibility);
                            Utilities.doNewVersionUpdate(MainActivity.this, updateTips, mAppVersion);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Button 2 of the dialog starts the download; button 1 does nothing here, so the dialog just
     * closes.
     */
    public void doNewVersionUpdate(String message) {
        DialogUtil.doNewVersionUpdate(this, message, new CustomerDialogFragment.OnButtonPressedListener() {
            @Override
            public void onButton1Pressed() {

            }

            @Override
            public void onButton2Pressed() {
                download();
            }
        });

    }

    private void download() {
        // The request may use Wi-Fi or mobile data but not roaming. The extension of updateurl
        // picks the MIME type; getMimeTypeFromExtension returns null for an unknown extension.
        Uri resource = Uri.parse(mAppVersion.updateurl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap
                .getMimeTypeFromExtension(MimeTypeMap
                        .getFileExtensionFromUrl(mAppVersion.updateurl));
        request.setMimeType(mimeString);

        //在通知栏中显示，下载完成后仍保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves to the public Downloads directory as the app name followed by ".apk", and keeps a
        // notification after completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getResources().getString(R.string.app_name) + ".apk");
        request.setVisibleInDownloadsUi(true);
        request.setTitle(mAppVersion.summary);
        DownloadManager downloadmanger = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadmanger.enqueue(request);
    }

    /**
     * Parses versionName as a float and returns -1 when the package lookup throws
     * NameNotFoundException. For example, versionName "1.2" returns 1.2f.
     */
    public float getVerCode(Context context) {
        String verName = "";
        float verCode = -1;
        try {
            verName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            verCode = Float.valueOf(verName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isLearned = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PREF_USER_LEARNED_QRCODE, false);
        // The flag is saved before the tips screen starts, so resuming from that screen finds it
        // true and does not open the screen again.
        if (!isLearned) {
            // Shown once, and again after the settings' guide reset clears the flag.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(PREF_USER_LEARNED_QRCODE, true).apply();
            NavUtil.startQrTipsActivity(this);
        }
        mTitlebarView.setRightIcon(R.drawable.ic_l_qrcode_white);
        // Registered on every resume because onPause unregisters it. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so these two calls must
        // stay paired.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIndicatorReceiver);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.loopeer.android.apps.lreader.push.indicator");
        registerReceiver(mIndicatorReceiver, intentFilter);
    }

    private void showIndicator() {

    }

    private void hideIndicator() {
        if (mTitlebarView != null) {
            mTitlebarView.hideIndicator();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position 0 opens messages, 2 opens the shelf manager and 3 asks before cleaning expired
        // files; 1 and all other positions do nothing. Case 3 falls through into default, which
        // only breaks.
        switch (position) {
            case 0:
                // Resets has_indicator to false before the messages screen opens.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                sp.edit().putBoolean("has_indicator", false).apply();
                NavUtil.startMessagesActivity(this);
                break;
            case 2:
                NavUtil.startShelfManagerActivity(this);
                break;
            case 3:
                CustomerDialogFragment.showDialog(this, "你确定要清理过期文件吗？",
                        "确定", "取消",
                        new CustomerDialogFragment.OnButtonPressedListener() {
                    @Override
                    public void onButton1Pressed() {
                        // deleteExpiredShelfs returning true gives the success toast; false gives
                        // the toast saying there are no expired files.
                        if (DownloadUtil.deleteExpiredShelfs()) {
                            Toast.makeText(MainActivity.this, "清理成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "没有过期文件", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onButton2Pressed() {

                    }
                });

                // Event 15 is sent as soon as the dialog is shown, whichever button is pressed
                // later.
                Utils.pushEvent(this, 15);
            default:
                break;
        }
    }


    @Override
    public void OnLeftIconClick() {
        // The left icon only records event 0; the right icon opens the scanner and records event
        // 1.
        Utils.pushEvent(this, 0);
    }

    @Override
    public void OnRightIconClick() {
        NavUtil.startScanActivity(this);
        Utils.pushEvent(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == NavUtil.REQUEST_CODE) {
            try {
                String qrString = data.getStringExtra("qr_text");
                if (!TextUtils.isEmpty(qrString)) {
                    Uri u = Uri.parse(qrString);
                    String host = u.getHost();
                    String subdomain = host.substring(0, host.indexOf("."));
                    // The "duoting" test runs on the whole string and comes before the scheme
                    // check, so such a string always goes to the video screen.
                    if (qrString.contains("duoting")) {
                        NavUtil.startVideoActivity(this, qrString, subdomain);
                    } else {
                        String scheme = u.getScheme();
                        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) return;
                        String b = u.getQueryParameter("b");
                        // b "2" or a book download path opens book info, and b "1" or a magazine
                        // path opens magazine info; any other URL opens nothing.
                        if (("2".equals(b)) || qrString.contains("GetBookDownload") || qrString.contains("surl/b.ashx")) {
                            NavUtil.startBookinfoActivity(this, qrString, subdomain);
                        } else if (("1".equals(b)) || qrString.contains("GetMagazineDownload") || qrString.contains("surl/m.ashx")) {
                            NavUtil.startMagazineinfoActivity(this, qrString, subdomain);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; the branches below decide what it does, and every
        // other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Order matters: a visible player is hidden first, then a visible video container is
            // hidden, and only then is exit() called.
            if (this.videoInfoFragment != null && VideoInfoFragment.isPlayerVisible) {
                this.videoInfoFragment.hidePlayer();
            } else {
                if (videoInfoFragContainer.getVisibility() == View.VISIBLE) {
                    videoInfoFragContainer.setVisibility(View.GONE);
                } else {
                    exit();
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * True during the two-second window after the first Back press that would exit.
     */
    boolean isExit;

    // Clears the exit flag after the back-press timeout
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * The first press sets isExit, shows the toast and schedules the reset after 2000 ms; a press
     * inside that window finishes the activity. For example, presses at 0 ms and 1500 ms finish,
     * while presses at 0 ms and 2500 ms show the toast twice.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /**
     * type is a View visibility constant such as View.GONE and is passed straight to the
     * container.
     */
    public void setPlayerFrGoneOrVisible(int type) {
        playerInfoFragContainer.setVisibility(type);
    }

    /**
     * Requires videoInfoFragment to be set; the method reads it without a null check.
     */
    public boolean getContainerFrGoneOrVisible() {
        return videoInfoFragment.isVisible();
    }
}
