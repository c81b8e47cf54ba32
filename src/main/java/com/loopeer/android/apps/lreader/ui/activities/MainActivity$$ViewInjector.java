/*
 * Binds the three views MainActivity needs to its fields. inject looks each id up in the source
 * through the finder and casts the result to the field's type, and reset sets the same three
 * fields back to null.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MainActivity$$ViewInjector {
  /**
   * findRequiredView is given a field description for its error message. The casts fail if the
   * layout puts a different view type under an id.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_info_frag_container, "field 'videoInfoFragContainer'");
    target.videoInfoFragContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.player_info_frag_container, "field 'playerInfoFragContainer'");
    target.playerInfoFragContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
  }

  public static void reset(MainActivity target) {
    target.videoInfoFragContainer = null;
    target.playerInfoFragContainer = null;
    target.mTitlebarView = null;
  }
}
