package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.VideoInfoActivity;
import com.loopeer.android.apps.lreader.ui.views.VisualizerView;

import java.io.IOException;
import java.util.List;

/**
 * The audio player (layout fragment_player). It plays the downloaded file of chapter
 * videosChilds[playposition] with a MediaPlayer. The list and position come as the arguments
 * "DATALIST" and "POSITION", or are set by the host before refresh(). The host is the audio page,
 * VideoInfoActivity or the VideoInfoFragment inside MainActivity, and implements the callbacks:
 * the end of a chapter calls onComplete, which moves to the next chapter; previous calls
 * onPreviousTrack; next marks the host's nextControllerClicked and calls onComplete too.
 * The collapsed strip (smallPlayer) and the bar shown over the full player (spToolbar) call
 * onSmallPlayerTouched, with which the host slides the player up or down.
 */
public class PlayerFragment extends Fragment {

    private static final int PROGRESS_INTERVAL = 500;

    public MediaPlayer mMediaPlayer;
    public Visualizer mVisualizer;
    public VisualizerView mVisualizerView;
    public SeekBar progressBar;
    public ImageView mainTrackController;
    public ImageView player_controller;
    public View smallPlayer;
    public ProgressBar cpb;
    public View spToolbar;

    public List<VideosChilds> videosChilds;
    public int playposition;
    public boolean localIsPlaying;
    public boolean isPrepared;
    public boolean isReplayIconVisible;
    public boolean isLyricsVisisble;
    public int durationInMilliSec;

    private TextView mTitleSmall;
    private TextView mTitleToolbar;
    private TextView mCurrentTime;
    private TextView mTotalTime;

    private PlayerFragmentCallbackListener mCallback;
    private onPlayPauseListener mPlayPauseListener;

    private final Handler mHandler = new Handler();
    /**
     * Moves the progress bars and the time along while the chapter plays.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && isPrepared) {
                int position = mMediaPlayer.getCurrentPosition();
                progressBar.setProgress(position);
                cpb.setProgress(position);
                mCurrentTime.setText(formatTime(position));
                if (mMediaPlayer.isPlaying()) {
                    mHandler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    /**
     * The host is the activity when it implements the callbacks (VideoInfoActivity), otherwise the
     * fragment beside this one that does (VideoInfoFragment in MainActivity).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object host = context;
        if (!(host instanceof PlayerFragmentCallbackListener)) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof PlayerFragmentCallbackListener) {
                    host = fragment;
                    break;
                }
            }
        }
        mCallback = (PlayerFragmentCallbackListener) host;
        mPlayPauseListener = (onPlayPauseListener) host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            videosChilds = args.getParcelableArrayList("DATALIST");
            playposition = args.getInt("POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smallPlayer = view.findViewById(R.id.smallPlayer);
        mTitleSmall = (TextView) view.findViewById(R.id.selected_track_title_sp);
        player_controller = (ImageView) view.findViewById(R.id.player_control_sp);
        cpb = (ProgressBar) view.findViewById(R.id.customProgress);
        spToolbar = view.findViewById(R.id.smallPlayer_AB);
        mTitleToolbar = (TextView) view.findViewById(R.id.selected_track_title_sp_AB);
        mVisualizerView = (VisualizerView) view.findViewById(R.id.myvisualizerview);
        mainTrackController = (ImageView) view.findViewById(R.id.controller);
        progressBar = (SeekBar) view.findViewById(R.id.progressBar);
        mCurrentTime = (TextView) view.findViewById(R.id.currTime);
        mTotalTime = (TextView) view.findViewById(R.id.totalTime);

        View.OnClickListener onPlayPause = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        };
        mainTrackController.setOnClickListener(onPlayPause);
        player_controller.setOnClickListener(onPlayPause);

        View.OnClickListener onNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTrack();
            }
        };
        view.findViewById(R.id.next).setOnClickListener(onNext);
        view.findViewById(R.id.next_controller_sp).setOnClickListener(onNext);

        view.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPreviousTrack();
            }
        });

        View.OnClickListener onToggleSize = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSmallPlayerTouched();
            }
        };
        smallPlayer.setOnClickListener(onToggleSize);
        spToolbar.setOnClickListener(onToggleSize);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mMediaPlayer != null && isPrepared) {
                    mMediaPlayer.seekTo(progress);
                    cpb.setProgress(progress);
                    mCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mProgressRunnable);
        // Only the shown player plays: the one whose view goes stops and lets go of its player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * Plays videosChilds[playposition] from its start. For a chapter that is not downloaded yet it
     * only hints to download it.
     */
    public void refresh() {
        VideosChilds child = videosChilds.get(playposition);
        if (TextUtils.isEmpty(child.localPath)) {
            Toast.makeText(getActivity(), "请先下载该章节", Toast.LENGTH_SHORT).show();
            return;
        }
        mTitleSmall.setText(child.Title);
        mTitleToolbar.setText(child.Title);
        isPrepared = false;
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mainTrackController.setImageResource(R.drawable.ic_replay_white_48dp);
                player_controller.setImageResource(R.drawable.ic_replay_white_48dp);
                isReplayIconVisible = true;
                mCallback.onComplete();
            }
        });
        try {
            mMediaPlayer.setDataSource(child.localPath);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "无法播放该章节", Toast.LENGTH_SHORT).show();
            return;
        }
        durationInMilliSec = mMediaPlayer.getDuration();
        progressBar.setMax(durationInMilliSec);
        cpb.setMax(durationInMilliSec);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        cpb.setProgress(0);
        mCurrentTime.setText(formatTime(0));
        mTotalTime.setText(formatTime(durationInMilliSec));

        setupVisualizer();
        mMediaPlayer.start();
        isPrepared = true;
        isReplayIconVisible = false;
        mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
        player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
        startProgress();
        mCallback.onPrepared();
    }

    /**
     * Pauses or resumes; after the end of a chapter it plays the chapter again from its start.
     */
    public void togglePlayPause() {
        if (mMediaPlayer == null || !isPrepared) {
            // Nothing prepared yet (the chapter wasn't downloaded when it was picked): play it now.
            refresh();
            return;
        }
        if (isReplayIconVisible) {
            mMediaPlayer.seekTo(0);
            isReplayIconVisible = false;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mainTrackController.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            player_controller.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        } else {
            mMediaPlayer.start();
            mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            startProgress();
        }
        if (mVisualizer != null) {
            mVisualizer.setEnabled(mMediaPlayer.isPlaying());
        }
        mPlayPauseListener.onPlayPause();
    }

    /**
     * The host's onComplete moves on when nextControllerClicked is set; at the last chapter it
     * starts again from the first.
     */
    private void nextTrack() {
        if (mCallback instanceof VideoInfoActivity) {
            VideoInfoActivity.nextControllerClicked = true;
        } else {
            VideoInfoFragment.nextControllerClicked = true;
        }
        mCallback.onComplete();
    }

    /**
     * A fresh screen-sized bitmap for the chapter's dots, and the host's cacheCanvas on it, then a
     * Visualizer on the player's audio session whose FFT captures go to the host's
     * updateVisualizer. Without the permission to capture audio the player plays without it.
     */
    private void setupVisualizer() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        VisualizerView.w = metrics.widthPixels;
        VisualizerView.h = metrics.heightPixels;
        VisualizerView.conf = Bitmap.Config.ARGB_8888;
        VisualizerView.bmp = Bitmap.createBitmap(VisualizerView.w, VisualizerView.h, VisualizerView.conf);
        Canvas canvas = new Canvas(VisualizerView.bmp);
        if (mCallback instanceof VideoInfoActivity) {
            VideoInfoActivity.cacheCanvas = canvas;
        } else {
            VideoInfoFragment.cacheCanvas = canvas;
        }
        try {
            mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
            mVisualizer.setCaptureSize(1024);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    mCallback.updateVisualizer(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mVisualizer = null;
        }
    }

    private void startProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * What the player asks of the page that hosts it. Both hosts implement it.
     */
    public interface PlayerFragmentCallbackListener {
        void onComplete();

        void onPreviousTrack();

        void onQueueClicked();

        void onPrepared();

        void onFullScreen();

        void onSettingsClicked();

        void onAddedtoFavfromPlayer();

        void onShuffleEnabled();

        void onShuffleDisabled();

        void onSmallPlayerTouched();

        void addCurrentSongtoPlaylist();

        void onEqualizerClicked();

        void updateVisualizer(byte[] bytes);
    }

    public interface onPlayPauseListener {
        void onPlayPause();
    }
}
