/*
 * Binds the four view fields of VideoInfoFragment to views looked up by id in a source object, and
 * clears them again. inject must run before the fragment touches those fields, and reset undoes
 * it.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class VideoInfoFragment$$ViewInjector {
  /**
   * Each view is found through finder by its id and cast to the field's type. The description
   * string names the field that each lookup fills.
   */
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  /**
   * Sets the same four fields back to null, so the fragment no longer holds references to its
   * views.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment target) {
    target.mBetterViewAnimator = null;
    target.mTitlebar = null;
    target.mEmptyText = null;
    target.mListView = null;
  }
}
