/*
 * Binds VideoActivity's surface, play button and loading view into fields and forwards taps. A tap
 * on the surface goes to onPictureClick and a tap on the play button goes to onPlayClick. The play
 * button and loading view are stored as plain View, so no cast is made for them. reset nulls the
 * three fields, while the click listeners stay attached.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class VideoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mSurfaceView, "field 'mSurfaceView' and method 'onPictureClick'");
    target.mSurfaceView = (SurfaceView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onPictureClick();
        }
      });
    view = finder.findRequiredView(source, R.id.play_btn, "field 'mPlayButton' and method 'onPlayClick'");
    target.mPlayButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onPlayClick();
        }
      });
    view = finder.findRequiredView(source, R.id.video_loading, "field 'mLoadingView'");
    target.mLoadingView = view;
  }

  public static void reset(VideoActivity target) {
    target.mSurfaceView = null;
    target.mPlayButton = null;
    target.mLoadingView = null;
  }
}
