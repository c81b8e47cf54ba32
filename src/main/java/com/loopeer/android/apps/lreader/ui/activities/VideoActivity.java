/*
 * Plays one video, taken from an intent extra, on a SurfaceView and shows a loading view until the
 * player is ready. onCreate builds the MediaPlayer and starts asynchronous preparation. onPrepared
 * then sets mPrepared, hides the loading view and starts playback. A tap on the picture pauses and
 * shows the play button, which resumes playback. The surface callbacks attach and detach the
 * display, and onDestroy releases the player.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays the video at NavUtil.Key.API_URL: a local file when IS_VIDEO_DOWNLOAD is true, otherwise
 * a network address. A tap on the picture pauses; the play button resumes.
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "VideoActivity";

    @InjectView(R.id.mSurfaceView)
    SurfaceView mSurfaceView;
    @InjectView(R.id.play_btn)
    View mPlayButton;
    @InjectView(R.id.video_loading)
    View mLoadingView;

    private MediaPlayer mMediaPlayer;
    /**
     * Set only in onPrepared. Both click handlers check this flag, because calling start or pause
     * before preparation finishes puts a MediaPlayer into its error state.
     */
    private boolean mPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoshow);
        ButterKnife.inject(this);
        mSurfaceView.getHolder().addCallback(this);

        String url = getIntent().getStringExtra(NavUtil.Key.API_URL);
        boolean isDownloaded = getIntent().getBooleanExtra(NavUtil.Key.IS_VIDEO_DOWNLOAD, false);
        // For a downloaded video the extra is a file path, which is wrapped with Uri.fromFile.
        // Otherwise the string is parsed as a URI, such as a network address. A missing extra
        // makes either branch throw.
        Uri uri = isDownloaded ? Uri.fromFile(new File(url)) : Uri.parse(url);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mPlayButton.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        try {
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + url, e);
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mLoadingView.setVisibility(View.GONE);
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.play_btn)
    public void onPlayClick() {
        if (mPrepared) {
            mMediaPlayer.start();
            mPlayButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.mSurfaceView)
    public void onPictureClick() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reuses the tap handler, so leaving the screen pauses playback and shows the play button.
        // It does nothing if the player is not prepared or is not playing.
        onPictureClick();
    }

    @Override
    protected void onDestroy() {
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Sends video output to the surface once the surface exists. surfaceDestroyed clears the
        // display so that the player does not hold a destroyed surface.
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(null);
    }
}
