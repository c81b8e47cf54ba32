/*
 * Binds a shelf grid cell's views from a root object: eleven required lookups fill the cell's
 * fields, and the checkbox's check changes are forwarded to the cell's onCheckedChanged. reset
 * nulls every field that inject sets, in the same order, so any new binding must be added to both
 * methods.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class ShelfGridItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShelfGridItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wrapper_shelf_progress, "field 'mWrapperProgress'");
    // The progress wrapper and the overlay are kept as plain Views, so their layout class does not
    // matter here.
    target.mWrapperProgress = view;
    view = finder.findRequiredView(source, R.id.image_shelf_thumbnail, "field 'mThubnailView'");
    target.mThubnailView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.view_shelf_overlay, "field 'mOverlay'");
    target.mOverlay = view;
    view = finder.findRequiredView(source, R.id.text_shelf_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_borrow_time, "field 'mBorrowTimeTextView'");
    target.mBorrowTimeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.download_progress_wheel, "field 'mProgressWheelUnfinished'");
    // download_progress_wheel must be a ProgressWheel in this layout, or the cast fails.
    target.mProgressWheelUnfinished = (ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.image_shelf_action_unfinished, "field 'mActionUnfinished'");
    target.mActionUnfinished = (ImageView) view;
    view = finder.findRequiredView(source, R.id.checkbox_shelf, "field 'mCheckbox' and method 'onCheckedChanged'");
    target.mCheckbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          // Hands on the button and its new checked state; the listener is set through
          // CompoundButton because that class declares setOnCheckedChangeListener.
          target.onCheckedChanged(view, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_shelf_indicator, "field 'mStatusIcon'");
    target.mStatusIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_grid_progress, "field 'mReadProgress'");
    // Here the read progress is a TextView, while the list row binds a ProgressBar under the same
    // field name.
    target.mReadProgress = (TextView) view;
    view = finder.findRequiredView(source, R.id.video_start_grid, "field 'mStartVideo'");
    target.mStartVideo = (ImageView) view;
  }

  public static void reset(ShelfGridItemView target) {
    target.mWrapperProgress = null;
    target.mThubnailView = null;
    target.mOverlay = null;
    target.mTitleTextView = null;
    target.mBorrowTimeTextView = null;
    target.mProgressWheelUnfinished = null;
    target.mActionUnfinished = null;
    target.mCheckbox = null;
    target.mStatusIcon = null;
    target.mReadProgress = null;
    target.mStartVideo = null;
  }
}
