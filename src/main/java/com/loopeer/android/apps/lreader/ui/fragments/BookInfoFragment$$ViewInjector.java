/*
 * Binds BookInfoFragment's views into nine fields. These are a view animator, the cover image, the
 * name, subtitle, note and note description texts, the title bar, the info button and the platform
 * empty text. Every id must exist in source, or findRequiredView throws and names the binding. The
 * info button alone also forwards clicks. reset nulls all nine fields so the fragment keeps no
 * references to these views.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class BookInfoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BookInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    view = finder.findRequiredView(source, R.id.image_bookinfo_thumb, "field 'mBookCover'");
    target.mBookCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_name, "field 'mBookName'");
    target.mBookName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_subtitle, "field 'mBookSubtitle'");
    target.mBookSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_note, "field 'mBookNote'");
    target.mBookNote = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_note_desc, "field 'mBookNoteDesc'");
    target.mBookNoteDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (LTitlebarView) view;
    // The only listener set in this binding. It holds target through the final parameter, so
    // clearing fields in reset does not stop the button from calling onBtnPressed.
    view = finder.findRequiredView(source, R.id.btn_bookinfo, "field 'mInfoBtn' and method 'onBtnPressed'");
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
    // android.R.id.empty is a platform id, so the layout must declare it as @android:id/empty.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
  }

  public static void reset(BookInfoFragment target) {
    target.mBetterViewAnimator = null;
    target.mBookCover = null;
    target.mBookName = null;
    target.mBookSubtitle = null;
    target.mBookNote = null;
    target.mBookNoteDesc = null;
    target.mTitlebar = null;
    target.mInfoBtn = null;
    target.mEmptyText = null;
  }
}
