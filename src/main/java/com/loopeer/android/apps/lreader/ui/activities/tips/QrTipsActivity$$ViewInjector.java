/*
 * Binds the full-screen overlay of QrTipsActivity so that a tap calls onOverlayClick. No view is
 * stored in a field, so reset has nothing to clear.
 */
package com.loopeer.android.apps.lreader.ui.activities.tips;

import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class QrTipsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QrTipsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_first_overlay, "method 'onOverlayClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onOverlayClick();
        }
      });
  }

  public static void reset(QrTipsActivity target) {
  }
}
