/*
 * Binds MessagesActivity's title bar, list, view animator, bottom bar and bottom checkbox by id,
 * and wires two listeners. Check changes on the bottom checkbox go to the activity's
 * onCheckedChanged, and clicks on the bottom delete view go to onDeletePressed. Each lookup throws
 * if its view is missing.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MessagesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessagesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mBottomBar = (RelativeLayout) view;
    // The checkbox is both stored in a field and given a listener, so the activity gets the view
    // and its changes.
    view = finder.findRequiredView(source, R.id.checkbox_bottom, "field 'mBottomCheckbox' and method 'onCheckedChanged'");
    target.mBottomCheckbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          // p0 is the new checked state.
          target.onCheckedChanged(view, p0);
        }
      });
    // This view only gets a click listener; it is not kept in any field.
    view = finder.findRequiredView(source, R.id.bottom_delete_content, "method 'onDeletePressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onDeletePressed();
        }
      });
  }

  /**
   * Clears the five view fields; the listeners set in inject stay on their views.
   */
  public static void reset(MessagesActivity target) {
    target.mTitlebarView = null;
    target.mListView = null;
    target.mBetterViewAnimator = null;
    target.mBottomBar = null;
    target.mBottomCheckbox = null;
  }
}
