/*
 * Binds the article row holder's text view: inject looks up the required view with id
 * text_magazine in the source and casts it into mTextView, and reset sets that field back to null.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class MagazineInfoFragment$MagazineArticleHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment.MagazineArticleHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.loopeer.android.apps.lreader.R.id.text_magazine, "field 'mTextView'");
    target.mTextView = (android.widget.TextView) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment.MagazineArticleHolder target) {
    target.mTextView = null;
  }
}
