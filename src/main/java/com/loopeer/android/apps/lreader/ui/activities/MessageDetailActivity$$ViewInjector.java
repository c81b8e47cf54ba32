/*
 * Binds MessageDetailActivity's title bar, message text and time text by id, throwing if one of
 * them is missing; reset sets all three back to null.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MessageDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.text_message_content, "field 'mMessageTextView'");
    target.mMessageTextView = (TextView) view;
    // The description string names the field, so a missing view's exception says which field
    // failed.
    view = finder.findRequiredView(source, R.id.text_message_created_at, "field 'mCreateAtTextView'");
    target.mCreateAtTextView = (TextView) view;
  }

  public static void reset(MessageDetailActivity target) {
    target.mTitlebarView = null;
    target.mMessageTextView = null;
    target.mCreateAtTextView = null;
  }
}
