/*
 * Binds ShelfManagerActivity's title bar and bottom check box. It forwards the check box's changes
 * to onCheckedChanged and clicks on the delete wrapper to onDeletePressed.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class ShelfManagerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShelfManagerActivity target, Object source) {
    View view;
    // A missing required view throws, and the description string names the field or method that
    // needed it.
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.checkbox_bottom, "field 'mCheckBox' and method 'onCheckedChanged'");
    target.mCheckBox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          // Passes the new checked state straight through, so every toggle reaches the activity,
          // including programmatic setChecked calls.
          target.onCheckedChanged(view, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.wrapper_delete, "method 'onDeletePressed'");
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
   * Clears only the two view fields; the listeners set by inject stay on the views.
   */
  public static void reset(ShelfManagerActivity target) {
    target.mTitlebarView = null;
    target.mCheckBox = null;
  }
}
