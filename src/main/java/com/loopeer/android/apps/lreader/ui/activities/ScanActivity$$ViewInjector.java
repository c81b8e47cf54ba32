/*
 * Binds ScanActivity's title bar and the SurfaceView for the camera preview, both required; reset
 * sets them to null.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class ScanActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ScanActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.preview_view, "field 'mPreviewView'");
    target.mPreviewView = (SurfaceView) view;
  }

  public static void reset(ScanActivity target) {
    target.mTitlebarView = null;
    target.mPreviewView = null;
  }
}
