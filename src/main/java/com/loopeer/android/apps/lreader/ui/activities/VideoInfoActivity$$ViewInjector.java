/*
 * Binds VideoInfoActivity's views into six fields: a BetterViewAnimator, the platform empty text
 * and list, the info button, a player container and the title bar. Only the info button gets a
 * listener, which forwards clicks to onBtnPressed. android.R.id.empty and android.R.id.list are
 * platform ids, so the layout must declare them under those names. reset nulls all six fields.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class VideoInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
    // The button is cast to InfoButtonView for its field and also registered for clicks. Its
    // listener captures target, so taps still reach onBtnPressed after reset.
    view = finder.findRequiredView(source, R.id.btn_videoinfo, "field 'mInfoBtn' and method 'onBtnPressed'");
    target.mInfoBtn = (InfoButtonView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onBtnPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.player_frag_container, "field 'playerContainer'");
    target.playerContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(VideoInfoActivity target) {
    target.mBetterViewAnimator = null;
    target.mEmptyText = null;
    target.mInfoBtn = null;
    target.playerContainer = null;
    target.mTitlebar = null;
    target.mListView = null;
  }
}
