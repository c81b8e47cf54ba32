/*
 * Binds MagazineInfoFragment's list, view animator, title bar and empty text into fields by id,
 * naming each type in full. Two of the ids, android.R.id.list and android.R.id.empty, come from
 * the platform, so the layout must declare them. No listeners are set here, and reset nulls all
 * four fields.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class MagazineInfoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, com.loopeer.android.apps.lreader.R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator) view;
    view = finder.findRequiredView(source, com.loopeer.android.apps.lreader.R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (com.loopeer.android.apps.lreader.ui.views.LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (android.widget.TextView) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment target) {
    target.mListView = null;
    target.mBetterViewAnimator = null;
    target.mTitlebar = null;
    target.mEmptyText = null;
  }
}
