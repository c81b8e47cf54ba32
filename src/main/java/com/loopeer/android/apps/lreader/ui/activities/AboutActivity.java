/*
 * Builds the about page: onCreate inflates the layout, injects the two views, listens to the title
 * bar and fills in the version line. The title bar's left icon finishes the screen, and the right
 * icon does nothing.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

/**
 * Shows the app's name (from the layout) and the installed versionName.
 */
public class AboutActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    @InjectView(R.id.text_about_version)
    TextView mVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Injection has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        // The versionName fills the placeholder of the about_version string.
        mVersionText.setText(getString(R.string.about_version, getVerName()));
    }

    private String getVerName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the version shows as empty text.
            return "";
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
