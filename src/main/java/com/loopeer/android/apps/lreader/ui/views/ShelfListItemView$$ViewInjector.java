/*
 * Binds a shelf list row's views from a root object: twenty required lookups fill the row's
 * fields, and the checkbox forwards check changes to the row's onCheckedChanged. reset nulls all
 * twenty again. Several ids are shared with the grid cell's binding, such as
 * image_shelf_thumbnail, view_shelf_overlay, download_progress_wheel and checkbox_shelf. The row
 * also binds further text views, such as text_shelf_source and text_videoinfo_time.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class ShelfListItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShelfListItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wrapper_shelf_progress, "field 'mReadProgressWrapper'");
    // Unlike in the grid cell, wrapper_shelf_progress is cast to RelativeLayout here, so in this
    // layout it must be one.
    target.mReadProgressWrapper = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.image_shelf_thumbnail, "field 'mThubnailView'");
    target.mThubnailView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_download_progress, "field 'mReadProgressText'");
    target.mReadProgressText = (TextView) view;
    view = finder.findRequiredView(source, R.id.progress_shelf, "field 'mReadProgress'");
    // mReadProgress is a ProgressBar in this row but a TextView in the grid cell, so code shared
    // between the two cannot treat it as one type.
    target.mReadProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.view_shelf_overlay, "field 'mOverlay'");
    target.mOverlay = view;
    view = finder.findRequiredView(source, R.id.text_shelf_download_progress_unfinished, "field 'mProgressTextViewUnfinished'");
    target.mProgressTextViewUnfinished = (TextView) view;
    view = finder.findRequiredView(source, R.id.download_progress_wheel, "field 'mProgressWheelUnfinished'");
    target.mProgressWheelUnfinished = (ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.image_shelf_action_unfinished, "field 'mActionUnfinished'");
    target.mActionUnfinished = (ImageView) view;
    // Kept as a plain View, so any layout class under wrapper_image_shelf_thumbnail works.
    view = finder.findRequiredView(source, R.id.wrapper_image_shelf_thumbnail, "field 'mThumbnialWrapper'");
    target.mThumbnialWrapper = view;
    view = finder.findRequiredView(source, R.id.image_shelf_status, "field 'mStatusIcon'");
    target.mStatusIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_download_size, "field 'mFileSizeTextView'");
    target.mFileSizeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_borrow_time, "field 'mBorrowTimeTextView'");
    target.mBorrowTimeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_source, "field 'mSourceTextView'");
    target.mSourceTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_other, "field 'mOtherTextView'");
    target.mOtherTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox_shelf, "field 'mCheckbox' and method 'onCheckedChanged'");
    target.mCheckbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton view,
          boolean p0
        ) {
          // Check changes go to the row's onCheckedChanged with the button and its new state; the
          // listener captures target, which is why that parameter is final.
          target.onCheckedChanged(view, p0);
        }
      });
    // The list row uses video_start and the grid cell uses video_start_grid, two separate ids for
    // the same field, mStartVideo.
    view = finder.findRequiredView(source, R.id.video_start, "field 'mStartVideo'");
    target.mStartVideo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_videoinfo_time, "field 'mAllTime'");
    target.mAllTime = (TextView) view;
    // These last lookups are as required as the rest, so a row layout without the time and
    // download views throws too.
    view = finder.findRequiredView(source, R.id.text_shelf_borrow_time_video, "field 'mtimeVideo'");
    target.mtimeVideo = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_down, "field 'mVideoDown'");
    target.mVideoDown = (TextView) view;
  }

  /**
   * Clearing the fields does not remove the checkbox listener, which stays on the view itself.
   */
  public static void reset(ShelfListItemView target) {
    target.mReadProgressWrapper = null;
    target.mThubnailView = null;
    target.mTitleTextView = null;
    target.mReadProgressText = null;
    target.mReadProgress = null;
    target.mOverlay = null;
    target.mProgressTextViewUnfinished = null;
    target.mProgressWheelUnfinished = null;
    target.mActionUnfinished = null;
    target.mThumbnialWrapper = null;
    target.mStatusIcon = null;
    target.mFileSizeTextView = null;
    target.mBorrowTimeTextView = null;
    target.mSourceTextView = null;
    target.mOtherTextView = null;
    target.mCheckbox = null;
    target.mStartVideo = null;
    target.mAllTime = null;
    target.mtimeVideo = null;
    target.mVideoDown = null;
  }
}
