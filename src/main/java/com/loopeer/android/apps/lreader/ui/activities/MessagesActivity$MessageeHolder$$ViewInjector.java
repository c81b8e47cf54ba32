/*
 * Binds one list row's views into a MessagesActivity.MessageeHolder: the read icon, the message
 * text, the time text and the checkbox. Changes of the checkbox are forwarded to the holder's own
 * onCheckedChanged. Every lookup is required and throws if its view is missing.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class MessagesActivity$MessageeHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessagesActivity.MessageeHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_read_status, "field 'mReadIcon'");
    target.mReadIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_message_content, "field 'mMessageTextView'");
    target.mMessageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_message_created_at, "field 'mCreateAtTextView'");
    target.mCreateAtTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBox' and method 'onCheckedChanged'");
    target.mCheckBox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          // Passes on the checkbox and its new checked state.
          target.onCheckedChanged(view, p0);
        }
      });
  }

  /**
   * Clears the holder's four view fields.
   */
  public static void reset(MessagesActivity.MessageeHolder target) {
    target.mReadIcon = null;
    target.mMessageTextView = null;
    target.mCreateAtTextView = null;
    target.mCheckBox = null;
  }
}
