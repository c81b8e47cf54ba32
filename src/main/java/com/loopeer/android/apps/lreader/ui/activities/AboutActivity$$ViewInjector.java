/*
 * Binds AboutActivity's title bar and version text by id into its fields; findRequiredView throws
 * if either view is missing from the layout.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.text_about_version, "field 'mVersionText'");
    target.mVersionText = (TextView) view;
  }

  /**
   * Drops both view references, so the activity no longer holds the views.
   */
  public static void reset(AboutActivity target) {
    target.mTitlebarView = null;
    target.mVersionText = null;
  }
}
