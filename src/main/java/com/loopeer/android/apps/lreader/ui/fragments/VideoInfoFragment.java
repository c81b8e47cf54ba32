/*
 * Shows one borrowed audio or video item as a header plus a list of its child tracks, and manages
 * borrowing, downloading and playback of them. Online, getVideoDownload fetches the item and then
 * getVideoChildsDownload fetches its children through Volley. Two download-table loaders then
 * merge local state into the header button and the child rows. Offline, the item and its children
 * are rebuilt from the download table alone. The header button and list clicks lead into
 * toPlayerFrament, which hosts a PlayerFragment in MainActivity's containers. The fragment's
 * callbacks handle track completion, call interruptions, the media service notification and the
 * visualizer dots drawn from FFT bytes.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.DownloadManager;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.GsonRequest;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.MediaPlayerService;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.api.transforms.VideoChildsDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.LVideoInfoHeaderView;
import com.loopeer.android.apps.lreader.ui.views.VisualizerView;
import com.loopeer.android.apps.lreader.utilities.AESCrypt;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.NetUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.loopeer.android.apps.lreader.video.ServiceCallbacks;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoFragment extends Fragment implements LTitlebarView.OnTitlebarIconClickListener, DownloadUtil.OnDownloadStart, android.widget.AdapterView.OnItemClickListener, PlayerFragment.PlayerFragmentCallbackListener, ServiceCallbacks, PlayerFragment.onPlayPauseListener, View.OnClickListener {
    /**
     * Bundle key used by every restart method to pass the item guid, and read back in each
     * onCreateLoader.
     */
    private static final String RESOURCE_ID = "resource_id";
    /**
     * Both flags are static, so every instance shares them. onComplete reads them to decide
     * whether a finished track replays, advances or wraps to the start.
     */
    public static boolean repeatOnceEnabled = false;
    public static boolean nextControllerClicked = false;
    /**
     * The four loaders share the activity's LoaderManager, so each one needs its own id.
     * restartLoader and destroyLoader use these same ids to find them.
     */
    private static final int LOADER_ID = R.layout.activity_videoinfo;
    private static final int LOADER_ID_NOINTERNET = R.layout.l_video_header;
    private static final int LOADER_ID_ITEM_NOINTERNET = R.id.btn_videoinfo;
    private static final int LOADER_ID_ITEM = R.layout.l_video_item;
    /**
     * Static visibility flags shared across instances. Within this class only isPlayerVisible,
     * isEqualizerVisible and isQueueVisible are written or read, by the show, hide and
     * track-selection methods.
     */
    public static boolean isPlayerVisible = false;
    public static boolean isLocalVisible = false;
    public static boolean isStreamVisible = false;
    public static boolean isQueueVisible = false;
    public static boolean isPlaylistVisible = false;
    public static boolean isEqualizerVisible = false;
    public static boolean isFavouriteVisible = false;
    public static boolean isAllPlaylistVisible = false;
    public static boolean isAllFolderVisible = false;
    public static boolean isFolderContentVisible = false;
    public static boolean isAllSavedDnaVisisble = false;
    public static boolean isSavedDNAVisible = false;
    public static boolean isAlbumVisible = false;
    public static boolean isArtistVisible = false;
    public static boolean isRecentVisible = false;
    public static boolean isFullScreenEnabled = false;
    public static boolean isSettingsVisible = false;
    public static boolean isNewPlaylistVisible = false;
    public static boolean isAboutVisible = false;
    public static boolean isEditVisible = false;
    /**
     * Hue in degrees, from 0 to 360, taken from the playback position on each updatePoints pass.
     */
    public static float seekBarColor;
    public static boolean shuffleEnabled = false;
    public static boolean repeatEnabled = false;
    /**
     * Filled in onViewCreated from the default display. onComplete sizes the visualizer bitmap
     * with them.
     */
    public static int screen_width, screen_height;
    /**
     * Gates reloading in onResume. It turns true once a child list is shown, online or offline.
     * Every error path sets it back to false, so the next resume tries again.
     */
    private boolean mLoadedSuccess = false;
    private LVideoInfoHeaderView mHeaderView;
    /**
     * Parent item info, null until a server response or an offline row arrives. Most loader
     * callbacks and click paths dereference it.
     */
    private VideoDownload mVideoDownload;
    /**
     * Child tracks, null until loaded. Both checkIsAll methods return false while it is null.
     */
    private List<VideosChilds> mVideoChildsDownload;
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebar;
    @InjectView(android.R.id.empty)
    TextView mEmptyText;
    @InjectView(android.R.id.list)
    ListView mListView;
    private VideoChildsAdapter mAdapter;
    /**
     * Records that playback was running when a call began, so the return to idle can resume it.
     */
    boolean wasMediaPlayerPlaying = false;
    private MediaPlayerService myService;
    ServiceConnection serviceConnection;
    /**
     * True only between onServiceConnected and the unbind in onDestroy, or until the service
     * disconnects.
     */
    private boolean bound = false;
    public PhoneStateListener phoneStateListener;
    public PlayerFragment playerFragment;
    FrameLayout playerContainer;
    /**
     * Latest FFT frame handed in by updateVisualizer and read by the background task.
     */
    public byte[] mBytes;
    /**
     * Dot-size scale for the visualizer, relative to a 1080 by 1920 layout.
     */
    public static float ratio;
    public static float ratio2;
    /**
     * Wraps VisualizerView.bmp. onComplete creates it for a replay, and updatePoints draws every
     * dot onto it.
     */
    public static Canvas cacheCanvas;
    /**
     * Set once every child is downloaded. onClick then plays instead of downloading.
     */
    private boolean IsAllDownloaded = false;
    private boolean IstoDownloadAll = false;
    /**
     * Download-table id of the item's row, taken in updateBtnState and passed to the renewal
     * dialog.
     */
    private long downloadId;

    /**
     * Offline path. Reads the stored video record from the local download table, where the
     * customer data column holds the video's info JSON.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS_NOINTERNET = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Queries the download table for rows of type "video" that match the guid passed in args.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(getActivity(), "video", resourceId);
        }

        // Only the first row is used. An empty cursor means the item has never been borrowed here,
        // so the button switches to borrow mode.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data.getCount() > 0) {
                if (data.moveToNext()) {
                    String infojson = data.getString(ShelfListAdapter.COLUMN_CUSTOMER_DATA);
                    Gson gson = new Gson();
                    mVideoDownload = gson.fromJson(infojson, VideoDownload.class);
                    // updateBtnState writes the download state into mVideoDownload, so the JSON
                    // must be parsed first.
                    updateBtnState(data);
                    updateViews();
                    // The item loader keys on mVideoDownload's guid, so it can only start after
                    // the parse.
                    restartVideoItemLoaderNoInternet();
                    // With the child list still null, updateBtnState has just set the download-all
                    // label. This line overwrites it with the same label onDownloadStart uses, and
                    // marks everything as downloaded so onClick plays.
                    mHeaderView.mInfoBtn.setText("播放");
                    IsAllDownloaded = true;
                    mHeaderView.mInfoBtn.setClickable(true);
                }
            } else {
                mHeaderView.mInfoBtn.setIsBorrow(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    /**
     * Online counterpart. mVideoDownload comes from the server here, so only the button state is
     * taken from the row, and no JSON is parsed.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(getActivity(), "video", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Once the video's downloadstate is STATUS_SUCCESSFUL, later loads leave the header
            // alone.
            if (mVideoDownload == null || mVideoDownload.videoInfo.downloadstate != DownloadManager.STATUS_SUCCESSFUL) {
                // No row means nothing has been borrowed yet, so the button offers borrowing.
                if (data.getCount() > 0) {
                    if (data.moveToNext()) {
                        updateBtnState(data);
                    }
                } else {
                    mHeaderView.mInfoBtn.setIsBorrow(true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
    /**
     * Offline child list. It is built only from the download rows of type "mp3" for this guid.
     * Column 0 gives downloadid, column 2 the state, column 4 the local path and column 5 the
     * child's JSON.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS_VIDEOITEM_NOINTERNET = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String itemid = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(getActivity(), "mp3", itemid);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty cursor leaves mLoadedSuccess false and the list hidden, so the next
            // onResume starts loading again.
            if (data.getCount() > 0) {
                mLoadedSuccess = true;
                long downloadid;
                int status;
                String local_path;
                mVideoChildsDownload = new ArrayList<>();
                while (data.moveToNext()) {
                    downloadid = data.getLong(0);
                    status = data.getInt(2);
                    local_path = data.getString(4);
                    String infojson = data.getString(5);
                    Gson gson = new Gson();
                    VideosChilds videosChilds = gson.fromJson(infojson, VideosChilds.class);
                    videosChilds.downloadid = downloadid;
                    videosChilds.downloadState = status;
                    if (!TextUtils.isEmpty(local_path)) {
                        // Strips the URI scheme prefix, so "file:/storage/a.mp3" becomes
                        // "/storage/a.mp3" before it is stored as localPath.
                        local_path = local_path.replace("file:", "");
                    }
                    videosChilds.localPath = local_path;
                    // Each child gets the parent's guid and cover, as on the online path.
                    videosChilds.partentID = mVideoDownload.videoInfo.guid;
                    videosChilds.ImageUrl = mVideoDownload.videoInfo.videoCover;
                    mVideoChildsDownload.add(videosChilds);
                }
                mAdapter.replaceWith(mVideoChildsDownload);
                mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
    /**
     * Merges local download rows into the server's child list. A row is matched to a child when
     * column 1 equals the child's Sequence, ignoring case, and the first match wins. It runs only
     * through restartVideoItemLoader, which is called once the list is non-null.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS_VIDEOITEM = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String itemid = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(getActivity(), "mp3", itemid);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data.getCount() > 0) {
                long downloadid;
                int status;
                String local_path;
                String item_id;
                String resource_id;
                long totalBytes;
                long currentBytes;
                int progress;
                String title;
                while (data.moveToNext()) {
                    downloadid = data.getLong(0);
                    status = data.getInt(2);
                    resource_id = data.getString(3);
                    item_id = data.getString(1);
                    local_path = data.getString(4);
                    title = data.getString(6);
                    totalBytes = data.getLong(7);
                    currentBytes = data.getLong(8);
                    progress = getProgressValue(100, totalBytes, currentBytes);
                    // A row with no matching child changes no child, but it can still update the
                    // header progress below.
                    for (VideosChilds videosChilds : mVideoChildsDownload) {
                        if (!TextUtils.isEmpty(videosChilds.Sequence) && videosChilds.Sequence.equalsIgnoreCase(item_id)) {
                            videosChilds.downloadid = downloadid;
                            videosChilds.downloadState = status;
                            if (!TextUtils.isEmpty(local_path)) {
                                local_path = local_path.replace("file:", "");
                            }
                            videosChilds.localPath = local_path;
                            break;
                        }
                    }

                    // Rows pending or running for this video show "title:percent" on the header,
                    // for example "title:25%". This happens only when no child is still in state
                    // -1.
                    if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                        if (mVideoDownload.videoInfo.guid.equalsIgnoreCase(resource_id)) {
                            if (checkIsAllDownloading()) {
                                mHeaderView.mInfoBtn.setText(title + ":" + progress + "%");
                            }
                        }
                    }
                }
                // After the merge, the adapter is refreshed, and onDownloadStart switches the
                // button to play if every child is STATUS_SUCCESSFUL.
                mAdapter.replaceWith(mVideoChildsDownload);
                onDownloadStart();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * ButterKnife fills the four view fields here, so they can be used from onViewCreated onward.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_videoinfo, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * The layout scale is the smaller of height/1920 and width/1080. For example, a 720 by 1600
     * screen gives min(0.833, 0.667) = 0.667.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        ratio = (float) screen_height / 1920;
        ratio2 = (float) screen_width / 1080;
        ratio = Math.min(ratio, ratio2);
        mTitlebar.setOnTitlebarIconClickListener(this);
        // The header is added before setAdapter, as older ListView versions require. It takes
        // position 0, which is why toPlayerFrament subtracts one from the position.
        mHeaderView = new LVideoInfoHeaderView(getActivity());
        mHeaderView.setInfoBtnListener(this);
        mListView.addHeaderView(mHeaderView);
        // The list is usually still null at this point. Loaders and responses hand data to the
        // adapter later through replaceWith.
        mAdapter = new VideoChildsAdapter(getActivity(), mVideoChildsDownload);
        mAdapter.setOnDownloadStart(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Needs an attached activity, both for the telephony service and for later service
        // binding.
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the service connection that showNotification binds with and onDestroy unbinds. It
     * also registers the call-state listener, which onDestroy removes with LISTEN_NONE.
     */
    private void initListener() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast holds only for MediaPlayerService's in-process LocalBinder. The
                // fragment registers itself for callbacks here, and onDestroy clears them with
                // setCallbacks(null).
                MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
                myService = binder.getService();
                bound = true;
                myService.setCallbacks(VideoInfoFragment.this); // register
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                bound = false;
            }
        };
        // togglePlayPause flips the play state, so each branch checks isPlaying first. Ringing and
        // off-hook pause playback and record that it was running; off-hook after ringing keeps the
        // record. Idle resumes only in that case, then clears it.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Without a player fragment, call state changes are ignored.
                PlayerFragment pFrag = playerFragment;
                if (playerFragment != null) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        //Incoming call. Stop playback
                        if (pFrag.mMediaPlayer != null && pFrag.mMediaPlayer.isPlaying()) {
                            wasMediaPlayerPlaying = true;
                            pFrag.togglePlayPause();
                        } else {
                            wasMediaPlayerPlaying = false;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (pFrag.mMediaPlayer != null && !pFrag.mMediaPlayer.isPlaying() && wasMediaPlayerPlaying == true) {
                            pFrag.togglePlayPause();
                        }
                        wasMediaPlayerPlaying = false;
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //A call is dialing, active or on hold. Stop playing there as well
                        if (playerFragment.mMediaPlayer != null && pFrag.mMediaPlayer.isPlaying()) {
                            wasMediaPlayerPlaying = true;
                            pFrag.togglePlayPause();
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // The listener is attached only if the telephony service exists.
        TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Reloads on every resume until a load has succeeded. Any failure clears the flag, so
     * returning to the screen retries.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mLoadedSuccess)
            getVideoDownload();
    }

    /**
     * The arguments must hold "l.apiUrl", "l.domain" and "l.guid". An empty domain stops loading
     * entirely, and the guid is used only on the offline path.
     */
    private String getApiUrl() {
        return getArguments().getString("l.apiUrl");
    }

    private String getDomain() {
        return getArguments().getString("l.domain");
    }

    private String getGuid() {
        return getArguments().getString("l.guid");
    }

    /**
     * Stamps the unit domain onto the item, gives it to the header, lays the header out again and
     * reapplies the skin theme. It does nothing until mVideoDownload is set.
     */
    private void updateViews() {
        if (mVideoDownload != null) {
            mVideoDownload.unitDomain = getDomain();
            mHeaderView.setVideoDownload(mVideoDownload);
            mHeaderView.layoutView();
            SkinUtils.updateThemes(getActivity(), mHeaderView);
        }
    }

    /**
     * Closes by hiding MainActivity's container rather than removing the fragment. Any other host
     * activity is ignored.
     */
    @Override
    public void OnLeftIconClick() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).videoInfoFragContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnRightIconClick() {
        // onActivityResult handles the scanner's answer when it comes back with
        // NavUtil.REQUEST_CODE and the text in "qr_text".
        NavUtil.startScanActivity(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Tears down in this order: the four loaders, the call listener, the media player and
     * visualizer, the service binding, and finally notification id 1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loaders live in the activity's LoaderManager, so they are destroyed here to stop
        // their callbacks into this fragment.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
        getActivity().getLoaderManager().destroyLoader(LOADER_ID_NOINTERNET);
        getActivity().getLoaderManager().destroyLoader(LOADER_ID_ITEM);
        getActivity().getLoaderManager().destroyLoader(LOADER_ID_ITEM_NOINTERNET);
        TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The player is stopped only if it is playing, then released and set to null, so later
        // checks see no player.
        if (playerFragment != null) {
            if (playerFragment.mMediaPlayer != null) {
                if (playerFragment.mMediaPlayer.isPlaying()) {
                    playerFragment.mMediaPlayer.stop();
                }
                playerFragment.mMediaPlayer.release();
                playerFragment.mMediaPlayer = null;
            }
            if (playerFragment.mVisualizer != null)
                playerFragment.mVisualizer.release();
        }
        // bound is set only by onServiceConnected, so unbinding happens only after a connection
        // was made.
        if (bound && myService != null) {
            myService.removeNotification();
            myService.setCallbacks(null);
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
        // Any exception from cancelling the notification is printed and ignored.
        try {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing once the fragment is detached. restartLoader drops an earlier loader with the
     * same id and starts again with the new guid.
     */
    public void restartLoaderNoInternet(String resourceId) {
        if (getActivity() != null) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            lm.restartLoader(LOADER_ID_NOINTERNET, args, LOADER_CALLBACKS_NOINTERNET);
        }
    }

    /**
     * Same as restartLoaderNoInternet, but it feeds the online header callbacks.
     */
    public void restartLoader(String resourceId) {
        if (getActivity() != null) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    /**
     * Reads the video's download row. The decryption column is the flag, where 1 means true. The
     * id column is the download id, kept for renewal. The status column is the state, copied into
     * mVideoDownload.
     * Column 25 is the begin date and column 23 the expiry in days.
     */
    private void updateBtnState(Cursor data) {
        boolean isDecryp = data.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1 ? true : false;
        mHeaderView.mInfoBtn.setIsDecryption(isDecryp);
        downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
        long beginDate;
        int expiryDay;
        int state = data.getInt(ShelfListAdapter.COLUMN_STATUS);
        mVideoDownload.videoInfo.downloadstate = state;
        beginDate = data.getLong(25);
        expiryDay = data.getInt(23);
        // The renewal flag is only ever set here, never cleared.
        if (Utilities.expiredDay(beginDate, expiryDay)) {
            mHeaderView.mInfoBtn.setIsRenewal(true);
        }

        // If the list is still null, or any child is in state -1, the button enters read mode with
        // the download-all label.
        if (!checkIsAllDownloading()) {
            mHeaderView.mInfoBtn.setIsRead(true);
            mHeaderView.mInfoBtn.setText("下载全部");
        }

        // Whenever a row was found, the adapter is told STATUS_SUCCESSFUL.
        if (mAdapter != null)
            mAdapter.setOnDownloadState(DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * Returns currentBytes as a percentage of totalBytes, using integer division done in long, so
     * large files do not overflow. For example, 512 of 2048 bytes gives 25. An unknown total (0 or
     * negative) gives 0.
     */
    private int getProgressValue(int PROGRESS_MAX, long totalBytes, long currentBytes) {
        int progress = 0;
        if (totalBytes > 0) {
            progress = (int) (PROGRESS_MAX * currentBytes / totalBytes);
        }
        return progress;
    }

    /**
     * Turns scanned text into navigation. The domain is the host up to its first dot, so host
     * "lib.a.b" gives "lib". A missing host, or one with no dot, throws inside substring, lands in
     * the catch, and opens nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK && requestCode == NavUtil.REQUEST_CODE) {
            try {
                String resultString = data.getStringExtra("qr_text");
                if (TextUtils.isEmpty(resultString)) return;
                Uri uri = Uri.parse(resultString);
                String host = uri.getHost();
                String domain = host.substring(0, host.indexOf("."));
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme))
                    return;
                // Text containing "duoting" opens the video screen. The b parameter and the path
                // markers then pick between book and magazine, and book wins when both match.
                if (resultString.contains("duoting")) {
                    NavUtil.startVideoActivity(getActivity(), resultString, domain);
                }
                String b = uri.getQueryParameter("b");
                if ("2".equals(b) || resultString.contains("GetBookDownload") || resultString.contains("surl/b.ashx")) {
                    NavUtil.startBookinfoActivity(getActivity(), resultString, domain);
                } else if ("1".equals(b) || resultString.contains("GetMagazineDownload") || resultString.contains("surl/m.ashx")) {
                    NavUtil.startMagazineinfoActivity(getActivity(), resultString, domain);
                }
                return;
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }
    }

    /**
     * Goes offline only when there is no network and a guid is known. Otherwise the request is
     * sent, and if it fails the error handler shows the empty view.
     */
    private void getVideoDownload() {
        if (TextUtils.isEmpty(getDomain())) return;
        if (!NetUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(getGuid())) {
            restartLoaderNoInternet(getGuid());
        } else {
            GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getRequestPath(0), new Response.Listener<LTransform>() {
                @Override
                public void onResponse(LTransform response) {
                    // Responses that arrive after the fragment has detached are dropped.
                    if (response instanceof VideoDownload && getActivity() != null) {
                        VideoDownload videoDownload = (VideoDownload) response;
                        if (videoDownload.isSuccessed()) {
                            // mVideoDownload is set before restartLoader, because the loader
                            // callback reads its download state.
                            mVideoDownload = videoDownload;
                            // Records the API url on the item before it goes to the header, the
                            // loaders and the download calls.
                            mVideoDownload.videoInfo.request_uri = getApiUrl();
                            restartLoader(videoDownload.videoInfo.guid);
                            updateViews();
                            // Children are requested only after the parent succeeds, because their
                            // handling copies the parent's guid and cover.
                            getVideoChildsDownload();
                        } else {
                            mLoadedSuccess = false;
                            mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                            mEmptyText.setText(videoDownload.message);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The empty view is shown without new text, and the cleared flag lets onResume
                    // retry.
                    mLoadedSuccess = false;
                    mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                }
            }, VideoDownload.class);

            // Queued on the application-wide Volley queue. Volley delivers both listeners on the
            // main thread.
            LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Fetches the child list and gives each child the parent's guid and cover. On success the list
     * view is shown even if the server sent no children, and then, once there is a list, the item
     * loader merges local download state.
     */
    private void getVideoChildsDownload() {
        if (TextUtils.isEmpty(getDomain())) return;
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getRequestPath(1), new Response.Listener<LTransform>() {
            @Override
            public void onResponse(LTransform response) {
                if (response instanceof VideoChildsDownload && getActivity() != null) {
                    VideoChildsDownload videoChildsDownload = (VideoChildsDownload) response;
                    if (videoChildsDownload.isSuccessed()) {
                        if (videoChildsDownload.VideosChilds != null) {
                            mVideoChildsDownload = videoChildsDownload.VideosChilds;
                            for (VideosChilds vc : mVideoChildsDownload) {
                                vc.partentID = mVideoDownload.videoInfo.guid;
                                vc.ImageUrl = mVideoDownload.videoInfo.videoCover;
                            }
                            mAdapter.replaceWith(mVideoChildsDownload);
                        }
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
                        mLoadedSuccess = true;
                        // The item loader merges into the list, so it starts only when the server
                        // actually sent children.
                        if (mVideoChildsDownload != null)
                            restartVideoItemLoader();
                    } else {
                        mLoadedSuccess = false;
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                        mEmptyText.setText(videoChildsDownload.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same failure handling as the parent request: empty view, with a retry on the
                // next resume.
                mLoadedSuccess = false;
                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
            }
        }, VideoChildsDownload.class);

        LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
    }

    /**
     * Builds the borrow URL from the "i" and "s" query parameters of the API url. Type 0 asks for
     * the item and any other type for its files. With i=42 and s=7 at 1000 seconds, the path ends
     * "audio?id=42" and the key encrypts "7|1000". If anything throws, only the part built so far
     * is returned.
     */
    private String getRequestPath(int type) {
        StringBuilder sb = new StringBuilder();
        try {
            String urltext = getApiUrl();
            String path = type == 0 ? "/api/custom/borrow/audio?id=" : "/api/custom/borrow/audio/files?id=";
            Uri uri = Uri.parse(urltext);
            String host = uri.getEncodedAuthority();
            String id = uri.getQueryParameter("i");
            String serviceid = uri.getQueryParameter("s");
            String scheme = uri.getScheme();
            sb.append(scheme + "://" + host);
            sb.append(path + id);
            // The timestamp is whole seconds since the epoch, cast to int.
            sb.append("&key=").append(AESCrypt.getInstace().encrypt(serviceid + "|" + (int) (System.currentTimeMillis() / 1000)));
            sb.append("&apptoken=").append(AESCrypt.createAppToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void onDownloadStart() {
        if (checkIsAllDownload()) {
            mHeaderView.mInfoBtn.setText("播放");
            IsAllDownloaded = true;
            mHeaderView.mInfoBtn.setClickable(true);
        }
    }

    /**
     * Needs mVideoDownload and an attached activity. An empty guid starts no loader.
     */
    public void restartVideoItemLoaderNoInternet() {
        if (!TextUtils.isEmpty(mVideoDownload.videoInfo.guid)) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, mVideoDownload.videoInfo.guid);
            lm.restartLoader(LOADER_ID_ITEM_NOINTERNET, args, LOADER_CALLBACKS_VIDEOITEM_NOINTERNET);
        }
    }

    /**
     * Online twin of restartVideoItemLoaderNoInternet. It may only run once mVideoChildsDownload
     * is non-null, because its callback iterates it.
     */
    public void restartVideoItemLoader() {
        if (!TextUtils.isEmpty(mVideoDownload.videoInfo.guid)) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, mVideoDownload.videoInfo.guid);
            lm.restartLoader(LOADER_ID_ITEM, args, LOADER_CALLBACKS_VIDEOITEM);
        }
    }

    /**
     * Starts a download only for children still in state -1, so children that already have some
     * download state are not queued again. This fragment receives each start callback.
     */
    private void toDownloadAllItems() {
        for (VideosChilds childs : mVideoChildsDownload) {
            if (childs.downloadState == -1) {
                DownloadUtil.downloadVideoItem(childs, getActivity(), this);
            }
        }
    }

    /**
     * True when every child is in state STATUS_SUCCESSFUL, including when the list is empty. False
     * before the list has loaded.
     */
    private boolean checkIsAllDownload() {
        if (mVideoChildsDownload == null)
            return false;
        else {
            List<VideosChilds> checkList = new ArrayList<>();
            for (VideosChilds vc : mVideoChildsDownload) {
                if (vc.downloadState != DownloadManager.STATUS_SUCCESSFUL) {
                    checkList.add(vc);
                }
            }
            return checkList.isEmpty();
        }
    }

    /**
     * True when no child is in state -1. For example, states [STATUS_SUCCESSFUL, STATUS_RUNNING,
     * -1] give false, and dropping the -1 gives true.
     */
    private boolean checkIsAllDownloading() {
        if (mVideoChildsDownload == null)
            return false;
        else {
            List<VideosChilds> checkList = new ArrayList<>();
            for (VideosChilds vc : mVideoChildsDownload) {
                if (vc.downloadState == -1) {
                    checkList.add(vc);
                }
            }
            return checkList.isEmpty();
        }
    }


    /**
     * The position includes the list header, and toPlayerFrament accounts for it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toPlayerFrament(position);
    }

    /**
     * position is a ListView position with the header at 0, so the child index is position - 1 and
     * position 0 does nothing. Playback requires VideoChildsAdapter.partentstate to be
     * STATUS_SUCCESSFUL; otherwise a toast is shown.
     */
    public void toPlayerFrament(int position) {
        if (position != 0) {
            if (VideoChildsAdapter.partentstate != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(getActivity(), "请先借阅", Toast.LENGTH_SHORT).show();
            } else {
                // The host must be MainActivity. Its container is fetched once and cached.
                if (playerContainer == null) {
                    playerContainer = ((MainActivity) getActivity()).playerInfoFragContainer;
                }
                PlayerFragment frag = playerFragment;
                FragmentManager fm = getActivity().getSupportFragmentManager();
                PlayerFragment newFragment = new PlayerFragment();
                // The first play builds the PlayerFragment with the whole list and the start
                // index. It is placed in player_info_frag_container and added to the back stack.
                if (frag == null) {
                    playerFragment = newFragment;
                    playerFragment.localIsPlaying = false;
                    Bundle bundle = new Bundle();
                    // The cast requires the child list to be an ArrayList of Parcelables.
                    bundle.putParcelableArrayList("DATALIST", (ArrayList<? extends Parcelable>) mVideoChildsDownload);
                    bundle.putInt("POSITION", position - 1);
                    playerFragment.setArguments(bundle);
                    fm
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.slide_up,
                                    R.anim.slide_down,
                                    R.anim.slide_up,
                                    R.anim.slide_down)
                            .replace(R.id.player_info_frag_container, newFragment, "player")
                            .show(newFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    // An existing player refreshes only if another child was chosen or local
                    // playback was active. Tapping the child that is already playing just shows
                    // the player.
                    if ((playerFragment.playposition != position - 1) || playerFragment.localIsPlaying) {
                        playerFragment.localIsPlaying = false;
                        playerFragment.playposition = position - 1;
                        frag.refresh();
                    }
                }
                showPlayer();
            }
        }
    }

    /**
     * Checked in order after a track ends: repeat-once without a next tap replays it; a track that
     * is not the last advances; repeat with several tracks wraps to 0; repeat with one track
     * replays; a next tap wraps or replays the same way. For example, 3 tracks at index 2 with
     * repeatEnabled go to index 0. At the last track with neither flag, nothing starts.
     */
    @Override
    public void onComplete() {
        PlayerFragment plFrag = playerFragment;
        if (repeatOnceEnabled && !nextControllerClicked) {
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            plFrag.mVisualizer.setEnabled(true);
            // A fresh screen-sized mutable bitmap and canvas give the replay a blank visualizer
            // surface.
            VisualizerView.w = screen_width;
            VisualizerView.h = screen_height;
            VisualizerView.conf = Bitmap.Config.ARGB_8888;
            VisualizerView.bmp = Bitmap.createBitmap(VisualizerView.w, VisualizerView.h, VisualizerView.conf); // this creates a MUTABLE bitmap
            cacheCanvas = new Canvas(VisualizerView.bmp);
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isReplayIconVisible = false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isPrepared = true;
            plFrag.mMediaPlayer.start();
        } else if (plFrag.playposition < plFrag.videosChilds.size() - 1) {
            plFrag.playposition++;
            nextControllerClicked = false;
            // onLocalTrackSelected ignores its argument. The track to play comes from
            // playposition.
            onLocalTrackSelected(-1);
        } else if ((repeatEnabled || repeatOnceEnabled) && plFrag.videosChilds.size() > 1) {
            nextControllerClicked = false;
            plFrag.playposition = 0;
            onLocalTrackSelected(-1);
        } else if ((repeatEnabled || repeatOnceEnabled) && plFrag.videosChilds.size() == 1) {
            nextControllerClicked = false;
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            plFrag.mVisualizer.setEnabled(true);
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isReplayIconVisible = false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isPrepared = true;
            plFrag.mMediaPlayer.start();
        } else if (nextControllerClicked && plFrag.videosChilds.size() > 1) {
            nextControllerClicked = false;
            plFrag.playposition = 0;
            onLocalTrackSelected(-1);
        } else if (nextControllerClicked && plFrag.videosChilds.size() == 1) {

            nextControllerClicked = false;
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            if (plFrag.mVisualizer != null) {
                plFrag.mVisualizer.setEnabled(true);
            }
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isReplayIconVisible = false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isPrepared = true;
            plFrag.mMediaPlayer.start();
        }
    }

    /**
     * Unlike toPlayerFrament, the first call adds the player to player_frag_container without a
     * back stack entry. Later calls hand over the current list and refresh the player.
     */
    public void onLocalTrackSelected(int position) {
        isPlayerVisible = true;
        PlayerFragment frag = playerFragment;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PlayerFragment newFragment = new PlayerFragment();
        if (frag == null) {
            playerFragment = newFragment;
            playerFragment.localIsPlaying = true;
            playerFragment.videosChilds = mVideoChildsDownload;
            fm
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_up,
                            R.anim.slide_down,
                            R.anim.slide_up,
                            R.anim.slide_down).add(R.id.player_frag_container, newFragment, "player")
                    .show(newFragment).commitAllowingStateLoss();
        } else {
            playerFragment.localIsPlaying = true;
            playerFragment.videosChilds = mVideoChildsDownload;
            frag.refresh();
        }
        // The player is not pushed up over a visible queue.
        if (!isQueueVisible)
            showPlayer();
    }

    /**
     * At index 0 nothing happens. There is no wrap to the last track.
     */
    @Override
    public void onPreviousTrack() {
        if (playerFragment != null) {
            if (playerFragment.playposition > 0) {
                playerFragment.playposition--;
                onLocalTrackSelected(-1);
            }
        }
    }

    @Override
    public void onQueueClicked() {

    }

    /**
     * A prepared track brings up the media service notification, which showNotification starts at
     * most once.
     */
    @Override
    public void onPrepared() {
        showNotification();
    }

    @Override
    public void onFullScreen() {

    }

    @Override
    public void onSettingsClicked() {

    }

    @Override
    public void onAddedtoFavfromPlayer() {

    }

    @Override
    public void onShuffleEnabled() {

    }

    @Override
    public void onShuffleDisabled() {

    }

    /**
     * Flips between the full player and the small player bar, keeping isPlayerVisible in step with
     * what is shown.
     */
    @Override
    public void onSmallPlayerTouched() {
        if (!isPlayerVisible) {
            isPlayerVisible = true;
            showPlayer();
        } else {
            isPlayerVisible = false;
            hidePlayer();
        }
    }

    @Override
    public void addCurrentSongtoPlaylist() {

    }

    @Override
    public void onPlayPause() {
        showNotification();
    }

    @Override
    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }


    @Override
    public void onEqualizerClicked() {
    }

    /**
     * Computes the dots off the main thread, then hands the same frame to the visualizer view on
     * the main thread.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            updatePoints();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The player fragment may be gone by the time the task finishes.
            if (playerFragment != null)
                playerFragment.mVisualizerView.updateVisualizer(mBytes);
        }

    }

    /**
     * Hides the playerFragment with a PUSHDOWN animation
     */
    public void hidePlayer() {
        // Fades the small-player pieces in, fades the toolbar out and then sets it to GONE, and
        // slides the container down.
        isPlayerVisible = false;
        if (playerFragment != null && playerFragment.cpb != null) {
            playerFragment.cpb.setAlpha(0.0f);
            playerFragment.cpb
                    .setVisibility(View.VISIBLE);
            playerFragment.cpb
                    .animate()
                    .alpha(1.0f);
        }
        if (playerFragment != null && playerFragment.smallPlayer != null) {
            playerFragment.smallPlayer.setAlpha(0.0f);
            playerFragment.smallPlayer.setVisibility(View.VISIBLE);
            playerFragment.smallPlayer.animate()
                    .alpha(1.0f);
        }
        if (playerFragment != null && playerFragment.spToolbar != null) {
            playerFragment.spToolbar
                    .animate()
                    .alpha(0.0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.spToolbar
                                    .setVisibility(View.GONE);

                        }
                    });
        }

        // The container moves down by its height minus the small player's height, so only that
        // strip stays visible. For example, 1600 minus 160 gives a translation of 1440.
        playerContainer.setVisibility(View.VISIBLE);
        if (playerFragment != null) {
            playerContainer
                    .animate()
                    .translationY(
                            playerContainer.getHeight()
                                    - playerFragment.smallPlayer
                                    .getHeight())
                    .setDuration(300);
        } else
            playerContainer
                    .animate()
                    .translationY(
                            playerContainer.getHeight()
                                    - playerFragment.smallPlayer
                                    .getHeight())
                    .setDuration(300)
                    .setStartDelay(500);
        if (playerFragment != null) {
            // The mini controller takes the main controller's drawable, so the play or pause icon
            // matches.
            playerFragment.player_controller.setAlpha(0.0f);
            playerFragment.player_controller
                    .setImageDrawable(playerFragment.mainTrackController.getDrawable());
            playerFragment.player_controller
                    .animate()
                    .alpha(1.0f);
        }
    }

    /**
     * Shows the playerFragment with a PUSHUP animation
     */
    public void showPlayer() {
        isPlayerVisible = true;
        isEqualizerVisible = false;
        isQueueVisible = false;
        // The visualizer is hidden during the slide and brought back after it ends.
        playerContainer.setVisibility(View.VISIBLE);
        if (playerFragment != null && playerFragment.mVisualizerView != null) {
            playerFragment.mVisualizerView.setVisibility(View.INVISIBLE);
        }
        if (playerFragment != null && playerFragment.player_controller != null) {
            playerFragment.player_controller.setAlpha(1.0f);
            playerFragment.player_controller
                    .animate()
                    .setDuration(300)
                    .alpha(0.0f);
        }
        if (playerFragment != null && playerFragment.cpb != null)
            playerFragment.cpb
                    .animate()
                    .alpha(0.0f);
        if (playerFragment != null && playerFragment.smallPlayer != null)
            playerFragment.smallPlayer
                    .animate()
                    .alpha(0.0f);
        if (playerFragment != null && playerFragment.spToolbar != null) {
            playerFragment.spToolbar.setVisibility(View.VISIBLE);
            playerFragment.spToolbar
                    .animate()
                    .alpha(1.0f);
        }
        // Stays true for the 300 ms slide, until the end action clears it.
        isPlayerTransitioning = true;
        playerContainer.animate()
                .setDuration(300)
                .translationY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        isPlayerTransitioning = false;
                    }
                });
        // After 400 ms, when the 300 ms slide is over, the visualizer returns unless lyrics are
        // showing.
        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerFragment != null && playerFragment.mVisualizerView != null) {
                    if (playerFragment.isLyricsVisisble) {
                        playerFragment.mVisualizerView
                                .setVisibility(View.GONE);
                    } else {
                        playerFragment.mVisualizerView
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 400);
    }

    /**
     * Keeps showNotification to one start and bind per fragment.
     */
    boolean isNotificationVisible = false;

    public void showNotification() {
        // Only on Lollipop and later. The service is started and then bound with the same
        // "action_play" intent, and the binding completes in onServiceConnected.
        if (!isNotificationVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(getActivity(), MediaPlayerService.class);
            intent.setAction("action_play");
            getActivity().startService(intent);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            isNotificationVisible = true;
        }
    }

    public boolean isPlayerTransitioning = false;

    /**
     * Only the latest frame is kept in mBytes. Tasks run on the serial executor, one after
     * another, and each one reads whatever mBytes holds at the moment it runs.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        // Any exception from starting the task is printed, and that frame is skipped.
        try {
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the AsyncTask thread and writes the visualizer view's fields directly. The outer
     * radius is 0.42 of the smaller side, so 1000 by 800 gives 336. The angle sweeps from PI as
     * playback advances. Exceptions in this first block are swallowed.
     */
    public void updatePoints() {
        try {
            playerFragment.mVisualizerView.outerRadius = (float) (Math.min(playerFragment.mVisualizerView.width, playerFragment.mVisualizerView.height) * 0.42);
            playerFragment.mVisualizerView.normalizedPosition = (float) playerFragment.mMediaPlayer.getCurrentPosition() / (float) playerFragment.durationInMilliSec;
            if (mBytes == null) {
                return;
            }
            playerFragment.mVisualizerView.angle = (float) (Math.PI - (double) playerFragment.mVisualizerView.normalizedPosition * playerFragment.mVisualizerView.TAU);
            playerFragment.mVisualizerView.color = 0;
            playerFragment.mVisualizerView.lnDataDistance = 0;
            playerFragment.mVisualizerView.distance = 0;
            playerFragment.mVisualizerView.size = 0;
            playerFragment.mVisualizerView.volume = 0;
            playerFragment.mVisualizerView.power = 0;
        } catch (Exception ex) {
        }
        // Draw one dot per frequency band onto the cached canvas
        int midx;
        int midy;
        float v, maxFreq, minFreq;
        // Dots are placed relative to the view's center.
        midx = (int) (playerFragment.mVisualizerView.width / 2f);
        midy = (int) (playerFragment.mVisualizerView.height / 2f);
        // The first pass finds the smallest and largest magnitude over bands 16 up to half the
        // frame length. A pair (3, 4) gives 9 + 16 = 25.
        minFreq = Integer.MAX_VALUE;
        maxFreq = Integer.MIN_VALUE;
        for (int i = 16; i < mBytes.length / 2; i++) {
            v = (mBytes[2 * i] * mBytes[2 * i] + mBytes[2 * i + 1] * mBytes[2 * i + 1]);
            if (v > maxFreq)
                maxFreq = v;
            if (v < minFreq)
                minFreq = v;
        }
        for (int i = 16; i < mBytes.length / 2; i++) {
            if (maxFreq <= 10)
                // If there is no sound then we don't want to draw anything
                return;
            // Calculate magnitude as sum of both sample parts squared
            v = (mBytes[2 * i + 0] * mBytes[2 * i + 0] + mBytes[2 * i + 1] * mBytes[2 * i + 1]);
            double logValue;
            // Scales a magnitude into the 0 to 1 range. For example, 25 with a minimum of 5 and a
            // maximum of 45 gives 0.5, and equal extremes give 0.
            if (maxFreq != minFreq)
                v = (v - minFreq) / (maxFreq - minFreq);
            else
                v = 0;
            playerFragment.mVisualizerView.volume = v;
            // The hue is the playback fraction plus or minus 0.12 at random, in degrees. Halfway
            // through, it falls between about 137 and 223.
            playerFragment.mVisualizerView.color = (float) (playerFragment.mVisualizerView.normalizedPosition - 0.12 + (0.24 * Math.random()));
            playerFragment.mVisualizerView.color = Math.round(playerFragment.mVisualizerView.color * 360);
            seekBarColor = playerFragment.mVisualizerView.normalizedPosition;
            seekBarColor = Math.round(seekBarColor * 360);
            // Higher bands sit farther out on a log scale. Starting at i = 16 makes the first
            // value log(12), which is positive.
            logValue = Math.log(i - 4) / playerFragment.mVisualizerView.LOG_MAX;
            playerFragment.mVisualizerView.lnDataDistance = (float) (logValue - playerFragment.mVisualizerView.BASE);
            playerFragment.mVisualizerView.distance = playerFragment.mVisualizerView.lnDataDistance * playerFragment.mVisualizerView.outerRadius;
            // The size grows with volume and MAX_DOT_SIZE, adds up to 2 at random, and is scaled
            // by the screen ratio.
            playerFragment.mVisualizerView.size = ratio * (float) (4.5 * playerFragment.mVisualizerView.volume * playerFragment.mVisualizerView.MAX_DOT_SIZE + Math.random() * 2);
            playerFragment.mVisualizerView.alpha = (float) (0.09 * playerFragment.mVisualizerView.volume);
            // At the start of playback the angle is PI, so sin is about 0 and cos is -1, which
            // puts the dot straight above the center.
            float x = (float) Math.sin(playerFragment.mVisualizerView.angle) * playerFragment.mVisualizerView.distance;
            float y = (float) Math.cos(playerFragment.mVisualizerView.angle) * playerFragment.mVisualizerView.distance;
            playerFragment.mVisualizerView.mForePaint.setColor(Color.HSVToColor(new float[]{playerFragment.mVisualizerView.color, 0.9f, 0.9f}));
            // Larger dots are drawn fainter: alpha 17 for 8 up to 29, 9 for 29 to 60, and 3 above
            // 60. Below 8, alpha is 90 times the volume, so volume 0.5 gives 45.
            if ((playerFragment.mVisualizerView.size >= 8) && (playerFragment.mVisualizerView.size < 29)) {
                playerFragment.mVisualizerView.mForePaint.setAlpha(17);
            } else if ((playerFragment.mVisualizerView.size >= 29)
                    && (playerFragment.mVisualizerView.size <= 60)) {
                playerFragment.mVisualizerView.mForePaint.setAlpha(9);
            } else if (playerFragment.mVisualizerView.size > 60)
                playerFragment.mVisualizerView.mForePaint.setAlpha(3);
            else
                playerFragment.mVisualizerView.mForePaint.setAlpha((int) ((playerFragment.mVisualizerView.alpha * 1000)));
            cacheCanvas.drawCircle(midx + x, midy + y, playerFragment.mVisualizerView.size, playerFragment.mVisualizerView.mForePaint);
        }
    }

    @Override
    public void onClick(View v) {
        // Button actions in priority order: play once everything is downloaded, renew when
        // expired, download all in read mode once the list has loaded, or borrow when borrowable
        // or failed.
        if (mVideoDownload != null) {
            if (IsAllDownloaded && mVideoChildsDownload != null) {
                // Position 1 is the first child, index 0, once the header is accounted for.
                toPlayerFrament(1);
            } else if (mHeaderView.mInfoBtn.isRenewal()) {
                DialogUtil.renewalDialog(getActivity(), downloadId, mVideoDownload);
            } else if (mHeaderView.mInfoBtn.isRead() && mVideoChildsDownload != null) {
                // The item's total file size must fit in storage before any child is queued.
                if (!DownloadUtil.checkStorgeSize(getActivity(), mVideoDownload.videoInfo.fileSize)) {
                    Toast.makeText(getActivity(), com.loopeer.android.apps.lreader.R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                } else {
                    toDownloadAllItems();
                    // The button stays disabled after queuing, until onDownloadStart switches it
                    // to play.
                    mHeaderView.mInfoBtn.setClickable(false);
                }
            } else if (mHeaderView.mInfoBtn.isBorrow() || mHeaderView.mInfoBtn.isFailed()) {
                // Once the borrow download starts, the header loader reruns to pick up the new
                // row's state.
                DownloadUtil.downloadVideo(getActivity(), mVideoDownload, new DownloadUtil.OnDownloadStart() {
                    @Override
                    public void onDownloadStart() {
                        restartLoader(mVideoDownload.videoInfo.guid);
                    }
                });
                Utils.pushEvent(getActivity(), 36);
            }
        }
    }
}
