/*
 * Binds the settings screen's views into SettingActivity fields and connects its controls to the
 * activity's handlers. inject looks up each id in source through the finder. It stores four views
 * in fields and registers listeners on eight views. reset clears only those four fields and leaves
 * every listener attached. The layout must already be in place before inject runs, since a missing
 * id makes the lookup throw.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    // findRequiredView throws when no view has this id. The description string names both the
    // field and the handler in that error, so a layout mismatch points back to this binding.
    view = finder.findRequiredView(source, R.id.switch_setting_push, "field 'mToogleButton' and method 'onCheckedChanged'");
    target.mToogleButton = (ToggleButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          // Both toggles feed this same target method. onCheckedChanged must therefore tell push
          // from Wi-Fi by the button it receives, and p0 carries the new checked state.
          target.onCheckedChanged(view, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_setting_wifi, "field 'mToogleButtonWiFi' and method 'onCheckedChanged'");
    target.mToogleButtonWiFi = (ToggleButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          target.onCheckedChanged(view, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_settings_version, "field 'mVersionText'");
    target.mVersionText = (TextView) view;
    // The remaining six rows are bound only for clicks and get no field, so reset has nothing of
    // theirs to clear. Each listener drops the clicked view and calls a no-argument handler.
    view = finder.findRequiredView(source, R.id.view_setting_location, "method 'onLocationClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_skin, "method 'onSkinClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onSkinClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_about, "method 'onAboutClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onAboutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_guide, "method 'onGuideClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onGuideClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_settings_update, "method 'onCheckUpdateClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onCheckUpdateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_welcome, "method 'onWelcomeClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onWelcomeClick();
        }
      });
  }

  /**
   * Nulls the four fields that inject assigned. The listeners stay on their views and still reach
   * target through the captured final parameter.
   */
  public static void reset(SettingActivity target) {
    target.mTitlebarView = null;
    target.mToogleButton = null;
    target.mToogleButtonWiFi = null;
    target.mVersionText = null;
  }
}
