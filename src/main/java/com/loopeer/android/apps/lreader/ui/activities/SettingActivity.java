/*
 * Shows the settings screen. Two toggles persist the push and Wi-Fi auto-download choices, and
 * rows open the storage-location, skin, about and welcome screens. A version line is refreshed on
 * each resume. The update check calls a remote service through Retrofit and keeps a progress
 * dialog up until the callback arrives; it then either hands the newer version to
 * Utilities.doNewVersionUpdate or shows the no-update dialog. Guide reset clears two stored hint
 * values and closes the screen, and several actions also report an event number through
 * Utils.pushEvent.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.LightProgressDialog;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingActivity
        extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    @InjectView(R.id.switch_setting_push)
    ToggleButton mToogleButton;

    @InjectView(R.id.switch_setting_wifi)
    ToggleButton mToogleButtonWiFi;

    @InjectView(R.id.text_settings_version)
    TextView mVersionText;

    /**
     * Last successful version response, set in the update callback and passed on to
     * doNewVersionUpdate.
     */
    private AppVersion mAppVersion;

    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Injection must follow setContentView so the bound views exist; it also attaches
        // onCheckedChanged to both toggles.
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
        // Push defaults to on when the key has never been written. The checked listener is already
        // attached, so setChecked fires it whenever this value differs from the toggle's initial
        // state, and that only writes the same value back.
        boolean isPushOn = sp.getBoolean("is_push_on", true);
        mToogleButton.setChecked(isPushOn);

        boolean isWiFi = PrefUtils.isWifiAutoDownload(this);
        mToogleButtonWiFi.setChecked(isWiFi);

        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once. If the package lookup fails, getVerName returns
        // an empty string and only the label prefix shows.
        mVersionText.setText("当前版本：" + getVerName(this));
    }

    @OnClick(R.id.view_setting_location)
    public void onLocationClick() {
        startActivity(new Intent(this, SettingLocationActivityBak.class));
    }

    @OnClick(R.id.view_setting_skin)
    public void onSkinClick() {
        startActivity(new Intent(this, SkinManageActivity.class));
    }

    @OnClick(R.id.view_setting_about)
    public void onAboutClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @OnClick(R.id.view_setting_guide)
    public void onGuideClick() {
        //重置阅读页和扫码的引导提示
        ZLAndroidLibrary androidLibrary = (ZLAndroidLibrary) ZLAndroidLibrary.Instance();
        // Stage 0 is the option's starting value. apply() writes the flag below asynchronously, so
        // finishing right after does not wait on disk.
        ZLIntegerOption stageOption = androidLibrary.ScreenHintStageOption;
        stageOption.setValue(0);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("qrcode_learned", false).apply();
        this.finish();
        Utils.pushEvent(this, 21);
    }

    @OnClick(R.id.text_settings_update)
    public void onCheckUpdateClick() {
        // The dialog stays up until success or failure dismisses it; no other path closes it.
        final AlertDialog alertDialog = LightProgressDialog.create(this, "正在检查更新");
        alertDialog.show();
        ServiceUtils.getAppService(this,"https://dps.reader.example/api").newUpdateService()
                .getAppVersion(Utilities.createUpdateAppToken()
                        , new Callback<AppVersion>() {
                            @Override
                            public void success(AppVersion appVersion, Response response) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                    // A null or unsuccessful response closes the dialog and ends
                                    // here with no message.
                                    if (appVersion != null && appVersion.isSuccessed()) {
                                        mAppVersion = appVersion;
                                        float verCode = Utilities.getVerCode(SettingActivity.this);
                                        // Version text is parsed with Float.valueOf and compared
                                        // against the local code. For example, server "2.1"
                                        // against local 2.0 offers the update, while "2.0" shows
                                        // the no-update dialog. Text that does not parse throws
                                        // NumberFormatException here, and a null Data falls to the
                                        // no-update dialog.
                                        if (appVersion.Data != null && Float.valueOf(appVersion.Data.Version) > verCode) {
                                            Utilities.doNewVersionUpdate(SettingActivity.this
                                                    , SettingActivity.this.getString(R.string.update_tips,
                                                            Utils.getAppName(SettingActivity.this),
                                                            appVersion.Data.Version, appVersion.Data.Compatibility)
                                                    , mAppVersion);
                                        } else {
                                            notNewVersionUpdate();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A network or conversion error only closes the dialog; the user
                                // gets no message.
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
    }

    @OnClick(R.id.view_setting_welcome)
    public void onWelcomeClick() {
        NavUtil.startWelcomeActivity(this, false);
        Utils.pushEvent(this, 20);
    }

    @OnCheckedChanged({R.id.switch_setting_push, R.id.switch_setting_wifi})
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both toggles share this handler. The view id picks which preference is written, and the
        // push case uses the same key that onCreate reads.
        switch (compoundButton.getId()) {
            case R.id.switch_setting_push:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                sp.edit().putBoolean("is_push_on", b).apply();
                break;
            case R.id.switch_setting_wifi:
                PrefUtils.markWifiAutoDownload(this, b);
                break;
        }
    }

    @Override
    public void OnLeftIconClick() {
        // The left title icon closes the screen. The event is still reported after finish(),
        // because the activity object stays usable until it is torn down.
        finish();
        Utils.pushEvent(this, 22);
    }

    @Override
    public void OnRightIconClick() {

    }

    public void notNewVersionUpdate() {
        DialogUtil.notNewVersionUpdate(this);
    }

    public String getVerName(Context context) {
        String verName = "";
        try {
            String packageName = getPackageName();
            // Looks up this app's package through the given context's PackageManager; flag 0 asks
            // for no extra info.
            verName = context.getPackageManager().getPackageInfo(packageName,0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常",e.getMessage());
        }
        return verName;
    }

}
