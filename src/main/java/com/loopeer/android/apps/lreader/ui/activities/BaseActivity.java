package com.loopeer.android.apps.lreader.ui.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Common superclass of the app's screens, so each of them can host support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
