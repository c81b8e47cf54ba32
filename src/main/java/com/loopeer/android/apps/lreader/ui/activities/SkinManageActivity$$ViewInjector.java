/*
 * Binds SkinManageActivity's title bar and skin grid into its two fields, and throws through
 * findRequiredView if the layout lacks either id. reset nulls both fields. No listeners are set
 * here, because the activity connects the grid itself in onCreate.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SkinManageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SkinManageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.grid_publish_bar, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(SkinManageActivity target) {
    target.mTitlebarView = null;
    target.mGridView = null;
  }
}
