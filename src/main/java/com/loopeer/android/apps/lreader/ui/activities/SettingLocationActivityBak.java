/*
 * Storage-location picker that reads volumes and sizes through one StorageManager created in
 * onCreate, and builds the download directory itself. Volume 0 is treated as internal and volume 1
 * as external. Each chosen path is the volume root plus /Download/lreader, created on demand and
 * stored with the internal flag in PrefUtils. setupViews and updateViews run after creation, and
 * updateViews runs again after each change.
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
import com.loopeer.android.apps.lreader.utilities.StorageManager;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import java.io.File;

public class SettingLocationActivityBak extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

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

    /**
     * Created in onCreate before onPostCreate uses it; every size, availability and path query
     * goes through it.
     */
    private StorageManager mStorageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_location);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        mStorageManager = new StorageManager(this);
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
                // Only a real switch writes anything. The flag is set first, then the path built
                // and created by the helper below.
                if (!PrefUtils.isInternalStorage(this)) {
                    PrefUtils.markInternalStorage(this, true);
                    String path = getInternalStoragePath();
                    PrefUtils.markStorage(this, path);
                    updateViews();
                }
                break;
            case R.id.view_sdcard_location:
                if (PrefUtils.isInternalStorage(this)) {
                    PrefUtils.markInternalStorage(this, false);
                    // This is null when no external memory is available, and markStorage then
                    // receives that null.
                    String path = getExternalStoragePath();
                    PrefUtils.markStorage(this, path);
                    updateViews();
                }
                break;
        }
    }

    private void setupViews() {
        /*判断存储路径是否可用*/
        if (mStorageManager.externalMemoryAvailable()) {
            mSdcardView.setVisibility(View.VISIBLE);
            mSdcardTotalText.setText(Utilities.formatFileSize(this, mStorageManager.getTotalExternalMemorySize()));
            mSdcardRemainText.setText(Utilities.formatFileSize(this, mStorageManager.getAvailableExternalMemorySize()));
        } else mSdcardView.setVisibility(View.GONE);
        mInternalTotalText.setText(Utilities.formatFileSize(this, mStorageManager.getTotalInternalMemorySize()));
        mInternalRemainText.setText(Utilities.formatFileSize(this, mStorageManager.getAvailableInternalMemorySize()));
    }

    private void updateViews() {
        if (mStorageManager.externalMemoryAvailable() && !PrefUtils.isInternalStorage(this)) {
            mSdcardIcon.setVisibility(View.VISIBLE);
            mInternalIcon.setVisibility(View.INVISIBLE);
        } else {
            mSdcardIcon.setVisibility(View.INVISIBLE);
            mInternalIcon.setVisibility(View.VISIBLE);
        }
    }

    public String getExternalStoragePath() {
        // Stays null unless external memory is available.
        String directory = null;
        final String fileName = "/Download/lreader";
        if (mStorageManager.externalMemoryAvailable()) {
            // Needs getVolumePaths() to hold at least two entries. With a volume root of /mnt/vol
            // the result is /mnt/vol/Download/lreader, since File joins the leading-slash child
            // onto the parent.
            File file = new File(mStorageManager.getVolumePaths()[1], fileName);
            // Missing folders are created together with their parents, and the path is returned
            // whether or not creation succeeded.
            if (!file.exists())
                file.mkdirs();
            directory = file.getAbsolutePath();
        }
        return directory;
    }

    public String getInternalStoragePath() {
        final String fileName = "/Download/lreader";
        // Index 0 must exist; unlike the external path, this one is never null.
        File file = new File(mStorageManager.getVolumePaths()[0], fileName);
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
