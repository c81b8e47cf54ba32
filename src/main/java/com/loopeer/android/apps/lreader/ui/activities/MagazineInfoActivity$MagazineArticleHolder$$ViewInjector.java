/*
 * Binds the single title text view of a MagazineArticleHolder from its row view, and clears it
 * again in reset.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

public class MagazineInfoActivity$MagazineArticleHolder$$ViewInjector {
  /**
   * The source is the inflated row passed to the holder's constructor, and it must contain a view
   * with this id.
   */
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.activities.MagazineInfoActivity.MagazineArticleHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.loopeer.android.apps.lreader.R.id.text_magazine, "field 'mTextView'");
    target.mTextView = (android.widget.TextView) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.activities.MagazineInfoActivity.MagazineArticleHolder target) {
    target.mTextView = null;
  }
}
