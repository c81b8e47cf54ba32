/*
 * Binds the magazine info header's cover, name, subtitle and action button from a root object, and
 * makes a click on the button call onBtnPressed; reset nulls the four fields again.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class LMagazineInfoHeaderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LMagazineInfoHeaderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_bookinfo_thumb, "field 'mBookCover'");
    target.mBookCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_name, "field 'mBookName'");
    target.mBookName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_subtitle, "field 'mBookSubtitle'");
    target.mBookSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_bookinfo, "field 'mInfoBtn' and method 'onBtnPressed'");
    // The cast requires btn_bookinfo to be an InfoButtonView in the layout; any other class fails
    // here with a ClassCastException.
    target.mInfoBtn = (InfoButtonView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // The clicked view is dropped, since onBtnPressed takes no argument.
          target.onBtnPressed();
        }
      });
  }

  public static void reset(LMagazineInfoHeaderView target) {
    target.mBookCover = null;
    target.mBookName = null;
    target.mBookSubtitle = null;
    target.mInfoBtn = null;
  }
}
