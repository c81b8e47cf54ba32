/*
 * Binds the three child views of LVideoInfoHeaderView to its fields by resource id, and clears
 * those fields again on reset.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class LVideoInfoHeaderView$$ViewInjector {
  /**
   * Each lookup is required: a missing id makes the finder fail with a message naming the field.
   * The found view is then cast to that field's type.
   */
  public static void inject(ButterKnife.Finder finder, final LVideoInfoHeaderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_videoinfo_name, "field 'mBookName'");
    target.mBookName = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_videoinfo_thumb, "field 'mBookCover'");
    target.mBookCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_videoinfo, "field 'mInfoBtn'");
    target.mInfoBtn = (InfoButtonView) view;
  }

  /**
   * Nulls all three fields, so they must be injected again before any use.
   */
  public static void reset(LVideoInfoHeaderView target) {
    target.mBookName = null;
    target.mBookCover = null;
    target.mInfoBtn = null;
  }
}
