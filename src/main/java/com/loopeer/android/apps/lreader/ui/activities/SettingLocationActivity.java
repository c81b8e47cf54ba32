/*
 * Lets the user pick where downloads are stored, internal memory or an external card, showing
 * total and free space for each and a mark on the chosen one. The choice lives in PrefUtils as an
 * internal flag plus a path taken from Utilities. setupViews fills the sizes once, and updateViews
 * moves the mark after every change.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.StorageUtil;
import com.loopeer.android.apps.lreader.utilities.Utilities;

public class SettingLocationActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    @InjectView(R.id.view_sdcard_location)
    RelativeLayout mSdcardView;
    @InjectView(R.id.text_sdcard_location_total)
    TextView mSdcardTotalText;
    @InjectView(R.id.text_sdcard_location_remain)
    TextView mSdcardRemainText;
    @InjectView(R.id.image_sdcard_location_icon)
    ImageView mSdcardIcon;

    @InjectView(R.id.text_internal_location_total)
    TextView mInternalTotalText;
    @InjectView(R.id.text_internal_location_remain)
    TextView mInternalRemainText;
    @InjectView(R.id.image_internal_location_icon)
    ImageView mInternalIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_location);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupViews();
        updateViews();
    }

    @OnClick({R.id.view_internal_location, R.id.view_sdcard_location})
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.view_internal_location:
                // Acting only when the choice changes avoids rewriting the stored path on repeated
                // taps. The flag and path are written together so they agree.
                if (!PrefUtils.isInternalStorage(this)) {
                    PrefUtils.markInternalStorage(this, true);
                    String path = Utilities.getInternalStoragePath(this);
                    PrefUtils.markStorage(this, path);
                    updateViews();
                }
                break;
            case R.id.view_sdcard_location:
                if (PrefUtils.isInternalStorage(this)) {
                    PrefUtils.markInternalStorage(this, false);
                    String path = Utilities.getExternalStoragePath(this);
                    PrefUtils.markStorage(this, path);
                    updateViews();
                }
                break;
        }
    }

    private void setupViews() {
        /*判断存储路径是否可用*/
        if (StorageUtil.externalMemoryAvailable()) {
            mSdcardView.setVisibility(View.VISIBLE);
            mSdcardTotalText.setText(Utilities.formatFileSize(this, StorageUtil.getTotalExternalMemorySize()));
            mSdcardRemainText.setText(Utilities.formatFileSize(this, StorageUtil.getAvailableExternalMemorySize()));
        } else mSdcardView.setVisibility(View.GONE);
        // Sizes are read once per creation and are not refreshed after a location change.
        mInternalTotalText.setText(Utilities.formatFileSize(this, StorageUtil.getTotalInternalMemorySize()));
        mInternalRemainText.setText(Utilities.formatFileSize(this, StorageUtil.getAvailableInternalMemorySize()));
    }

    private void updateViews() {
        // The card mark needs both an available card and a non-internal choice. For example, with
        // the flag false but the card gone, the internal mark shows while the stored choice stays
        // external.
        if (StorageUtil.externalMemoryAvailable() && !PrefUtils.isInternalStorage(this)) {
            mSdcardIcon.setVisibility(View.VISIBLE);
            mInternalIcon.setVisibility(View.INVISIBLE);
        } else {
            mSdcardIcon.setVisibility(View.INVISIBLE);
            mInternalIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
