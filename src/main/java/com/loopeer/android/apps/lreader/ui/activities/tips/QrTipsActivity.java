package com.loopeer.android.apps.lreader.ui.activities.tips;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.BaseActivity;

/**
 * Shows the scanning tip over the whole screen; a tap anywhere closes it.
 */
public class QrTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_qr);
        ButterKnife.inject(this);
    }

    @OnClick(R.id.view_first_overlay)
    public void onOverlayClick() {
        finish();
    }
}
