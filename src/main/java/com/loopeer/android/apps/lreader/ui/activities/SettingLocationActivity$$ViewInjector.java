/*
 * Binds the storage-location screen's views into SettingLocationActivity fields. These are a title
 * bar plus, for both the SD card row and the internal storage row, a total text, a remaining text
 * and an icon. Both rows send clicks to the same target.onClick and pass the clicked view along.
 * reset clears the eight fields that inject sets.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SettingLocationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingLocationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.view_sdcard_location, "field 'mSdcardView' and method 'onClick'");
    target.mSdcardView = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // The SD card row is both stored in a field and clickable. Because the internal row
          // calls this same onClick, the activity must tell the two rows apart from p0.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_sdcard_location_total, "field 'mSdcardTotalText'");
    target.mSdcardTotalText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_sdcard_location_remain, "field 'mSdcardRemainText'");
    target.mSdcardRemainText = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_sdcard_location_icon, "field 'mSdcardIcon'");
    target.mSdcardIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_internal_location_total, "field 'mInternalTotalText'");
    target.mInternalTotalText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_internal_location_remain, "field 'mInternalRemainText'");
    target.mInternalRemainText = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_internal_location_icon, "field 'mInternalIcon'");
    target.mInternalIcon = (ImageView) view;
    // The internal row is bound only for clicks and has no field, so reset leaves it alone. Its
    // listener, like the SD card one, keeps target through the final parameter.
    view = finder.findRequiredView(source, R.id.view_internal_location, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(SettingLocationActivity target) {
    target.mTitlebarView = null;
    target.mSdcardView = null;
    target.mSdcardTotalText = null;
    target.mSdcardRemainText = null;
    target.mSdcardIcon = null;
    target.mInternalTotalText = null;
    target.mInternalRemainText = null;
    target.mInternalIcon = null;
  }
}
