/*
 * Shows one title's details and child tracks, then drives borrowing, downloading and playback of
 * them. The details come from a borrow API built from the launching intent's URL, or from local
 * download records when offline. On the network path, getVideoDownload sets mVideoDownload,
 * restarts the parent's download loader and calls getVideoChildsDownload, whose success starts the
 * item loader that merges each child's download state; offline, the parent and children are
 * rebuilt from DownloadCursorLoader rows. updateBtnState turns the parent row into a mode on
 * mInfoBtn, which onBtnPressed acts on. Playback runs in playerFragment, which slides between full
 * and small states, while a bound MediaPlayerService shows the notification and visualizer frames
 * become colored dots drawn off the main thread.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.DownloadManager;
import android.app.LoaderManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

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
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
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

/**
 * The activity is its own listener for the title bar, the adapter's download starts, list clicks,
 * and the player fragment and service callbacks.
 */
public class VideoInfoActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener,
        DownloadUtil.OnDownloadStart, AdapterView.OnItemClickListener,
        PlayerFragment.PlayerFragmentCallbackListener, ServiceCallbacks,
        PlayerFragment.onPlayPauseListener{
    /**
     * Loader IDs borrow resource integers only as distinct LoaderManager keys; nothing is inflated
     * from them. The two parent loaders and the two item loaders each need their own ID so that
     * starting one never replaces another.
     */
    private static final int LOADER_ID = R.layout.activity_videoinfo;
    private static final int LOADER_ID_ITEM = R.layout.l_video_item;
    private static final int LOADER_ID_ITEM_NOINTERNET = R.id.btn_videoinfo;
    private static final int LOADER_ID_NOINTERNET = R.layout.l_video_header;
    /**
     * Bundle key under which every loader start passes the guid to onCreateLoader.
     */
    private static final String RESOURCE_ID = "resource_id";
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(android.R.id.empty)
    TextView mEmptyText;
    @InjectView(R.id.btn_videoinfo)
    InfoButtonView mInfoBtn;
    @InjectView(R.id.player_frag_container)
    FrameLayout playerContainer;
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebar;
    @InjectView(android.R.id.list)
    ListView mListView;
    private LVideoInfoHeaderView mHeaderView;
    private VideoDownload mVideoDownload;
    private VideoChildsAdapter mAdapter;
    /**
     * Child tracks shown in the list; replaced whole by the network response or the offline item
     * loader, and edited in place by the network item loader.
     */
    private List<VideosChilds> mVideoChildsDownload;
    /**
     * Stays false until the child list loads from the network or offline rows are found; onResume
     * fetches again while it is false, so a failed request is retried on the next resume.
     */
    private boolean mLoadedSuccess = false;
    /**
     * Row ID of the parent's download record, taken from the cursor in updateBtnState and handed
     * to the renewal dialog.
     */
    private long downloadId;
    private MediaPlayerService myService;
    /**
     * Set by the phone listener when a call interrupts playback, so the idle state knows whether
     * to resume.
     */
    boolean wasMediaPlayerPlaying = false;

    //Player Fragment object
    public PlayerFragment playerFragment;
    /**
     * These playback and screen flags are static, so all instances of this activity and any other
     * class reading them share one value.
     */
    public static boolean repeatOnceEnabled = false;
    public static boolean nextControllerClicked = false;
    public static boolean isPlayerVisible = false, isLocalVisible = false, isStreamVisible=false, isQueueVisible=false, isPlaylistVisible=false, isEqualizerVisible=false, isFavouriteVisible=false;
    public static boolean isAllPlaylistVisible=false, isAllFolderVisible=false, isFolderContentVisible=false, isAllSavedDnaVisisble=false, isSavedDNAVisible=false, isAlbumVisible=false;
    public static boolean isArtistVisible=false;public static boolean isRecentVisible=false, isFullScreenEnabled=false, isSettingsVisible=false, isNewPlaylistVisible=false, isAboutVisible=false, isEditVisible=false;;

    /**
     * Written in onCreate; ratio scales dot sizes in updatePoints, and the width and height size
     * the visualizer bitmap in onComplete.
     */
    public static int screen_width, screen_height;
    public static float ratio, ratio2;
    /**
     * Latest visualizer frame; updateVisualizer writes it and updatePoints reads it on a
     * background thread.
     */
    public byte[] mBytes;
    public PhoneStateListener phoneStateListener;
    public static boolean shuffleEnabled=false, repeatEnabled=false;
    /**
     * Hue in degrees derived from playback position, set for every dot in updatePoints.
     */
    public static float seekBarColor;
    /**
     * Canvas over VisualizerView.bmp that updatePoints draws dots onto; onComplete creates it on
     * the repeat-once path.
     */
    public static Canvas cacheCanvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        // The smaller of the two axis factors is kept: a 720x1280 screen gives 1280/1920 = 0.667
        // and 720/1080 = 0.667, so 0.667; a 1080x2400 screen gives 1.25 and 1.0, so 1.0.
        ratio = (screen_height/1920.f);
        ratio2 = (screen_width/1080.f);
        ratio = Math.min(ratio, ratio2);
        setContentView(R.layout.activity_videoinfo);
        ButterKnife.inject(this);
        mTitlebar.setOnTitlebarIconClickListener(this);

        // The header takes list position 0, so each item click position is one more than the
        // child's index; toPlayerFrament subtracts one and ignores position 0.
        mHeaderView = new LVideoInfoHeaderView(this);
        mListView.addHeaderView(mHeaderView);
        // The child list is still null here; the adapter receives the real list later through
        // replaceWith.
        mAdapter = new VideoChildsAdapter(this, mVideoChildsDownload);
        mAdapter.setOnDownloadStart(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // This must run in onCreate because showNotification binds with the connection made here
        // and onDestroy unbinds it.
        initListener();
    }

    private void initListener() {

        // Binding is started by showNotification; once connected, the service gets this activity
        // as its callback target, and bound tells onDestroy to unbind.
        serviceConnection= new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to MediaPlayerService, cast the IBinder and get the service instance
                MediaPlayerService.LocalBinder binder= (MediaPlayerService.LocalBinder) service;
                myService = binder.getService();
                bound = true;

                myService.setCallbacks(VideoInfoActivity.this); // register
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the flag is cleared; myService keeps its last reference.
                bound = false;
            }
        };

        // Ringing or off-hook pauses playback and records whether it was playing; off-hook after
        // ringing keeps what ringing recorded. Idle resumes only if it was, so a paused track
        // stays paused after a call, and clears the record.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                PlayerFragment pFrag = playerFragment;
                if (playerFragment != null) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (pFrag.mMediaPlayer != null && pFrag.mMediaPlayer.isPlaying()) {
                            wasMediaPlayerPlaying = true;
                            pFrag.togglePlayPause();
                        } else {
                            wasMediaPlayerPlaying = false;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (pFrag.mMediaPlayer != null && !pFrag.mMediaPlayer.isPlaying() && wasMediaPlayerPlaying) {
                            pFrag.togglePlayPause();
                        }
                        wasMediaPlayerPlaying = false;
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (playerFragment.mMediaPlayer != null && pFrag.mMediaPlayer.isPlaying()) {
                            wasMediaPlayerPlaying = true;
                            pFrag.togglePlayPause();
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registered for call-state changes only, and removed in onDestroy with LISTEN_NONE.
        TelephonyManager mgr = (TelephonyManager) VideoInfoActivity.this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Picks one action from the button's mode, in this order: play when all children are
     * downloaded, renew when expired, download all children when readable, borrow when unborrowed
     * or failed. Nothing happens until the parent has loaded.
     */
    @OnClick(R.id.btn_videoinfo)
    public void onBtnPressed() {
        if(mVideoDownload==null) return;
        //判断是否下载全部
        if (IsAllDownloaded && mVideoChildsDownload != null) {
            // Position 1 is the first child, since position 0 is the list header.
            toPlayerFrament(1);
        } else if (mInfoBtn.isRenewal()) {
            DialogUtil.renewalDialog(this, downloadId, mVideoDownload);
        } else if (mInfoBtn.isRead() && mVideoChildsDownload != null) {
            //判断本地存储空间是否充足
            if(!DownloadUtil.checkStorgeSize(this, mVideoDownload.videoInfo.fileSize))
            {
                // Too little free space for the parent's total file size shows a toast and queues
                // nothing.
                Toast.makeText(this, R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
            }else {
                toDownloadAllItems();
                // The button stays disabled while downloads run; onDownloadStart enables it again
                // once every child reports success.
                mInfoBtn.setClickable(false);
                mInfoBtn.setText("下载中...");
            }
        } else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) {
            // Once the borrow download starts, the parent loader is restarted so its cursor shows
            // the new record and updateBtnState moves the button out of borrow mode.
            DownloadUtil.downloadVideo(this, mVideoDownload, new DownloadUtil.OnDownloadStart() {
                @Override
                public void onDownloadStart() {
                    restartLoader(mVideoDownload.videoInfo.guid);
                }
            });

            Utils.pushEvent(this, 36);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLoadedSuccess) {
            getVideoDownload();
        }
    }

    /**
     * The intent extras carry the API URL, unit domain and guid that every fetch depends on.
     */
    private String getApiUrl() {
        return getIntent().getStringExtra("l.apiUrl");
    }

    private String getDomain() {
        return getIntent().getStringExtra("l.domain");
    }

    private String getGuid() {
        return getIntent().getStringExtra("l.guid");
    }

    /**
     * Only the header is refreshed; the intent's domain is copied onto the parent before the
     * header reads it.
     */
    private void updateViews() {
        if (mVideoDownload != null) {
            mVideoDownload.unitDomain = getDomain();
            mHeaderView.setVideoDownload(mVideoDownload);
            mHeaderView.layoutView();
            SkinUtils.updateThemes(this, mHeaderView);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {
        NavUtil.startScanActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(LOADER_ID);

        TelephonyManager mgr = (TelephonyManager) VideoInfoActivity.this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // The player is stopped first only while playing, then released and nulled so later
        // callbacks find no player.
        if (playerFragment != null) {
            if (playerFragment.mMediaPlayer != null) {
                if (playerFragment.mMediaPlayer.isPlaying()) {
                    playerFragment.mMediaPlayer.stop();
                }
                playerFragment.mMediaPlayer.release();
                playerFragment.mMediaPlayer = null;
            }
            if (playerFragment.mVisualizer != null) {
                playerFragment.mVisualizer.release();
            }
        }

        // The service's notification and callback are cleared before unbinding, so the service
        // stops calling into this activity.
        if (bound) {
            myService.removeNotification();
            myService.setCallbacks(null); // unregister
            unbindService(serviceConnection);
            bound = false;
        }

        // Cancellation is wrapped so that a failure here cannot interrupt teardown.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back collapses the full player to its small form when it is showing and not mid-slide;
        // with no small player, or in any other state, the activity finishes.
        // isPlayerTransitioning is true during showPlayer's 300 ms slide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPlayerVisible==true && isPlayerTransitioning==false) {
                if(playerFragment==null || playerFragment.smallPlayer==null){
                    finish();
                }else {
                    hidePlayer();
                    isPlayerVisible = false;
                }
            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * restartLoader drops any existing loader with this ID and builds a new one for the new guid,
     * unlike initLoader, which keeps an existing loader and its old arguments.
     */
    public void restartLoaderNoInternet(String resourceId) {
        if(!isFinishing()) {
            LoaderManager lm = getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            lm.restartLoader(LOADER_ID_NOINTERNET, args, LOADER_CALLBACKS_NOINTERNET);
        }
    }

    /**
     * Used on the network path and after a borrow starts; skipped while finishing so no loader is
     * created for a closing activity.
     */
    public void restartLoader(String resourceId) {
        if(!isFinishing()) {
            LoaderManager lm = getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    /**
     * Offline parent loader: rebuilds mVideoDownload from the JSON stored in its download row,
     * then starts the offline item loader. With no row, the button switches to borrow mode.
     */
    private final LoaderCallbacks<Cursor> LOADER_CALLBACKS_NOINTERNET = new LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(VideoInfoActivity.this, "video", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only the first row is read.
            if(data.getCount()>0) {
                if (data.moveToNext()) {
                    // Cursor columns are read by position, so every index here depends on the
                    // column order of the download query. The customer data column holds the
                    // serialized VideoDownload JSON.
                    String json = data.getString(ShelfListAdapter.COLUMN_CUSTOMER_DATA);
                    Gson gson = new Gson();
                    mVideoDownload = gson.fromJson(json, VideoDownload.class);
                    // updateBtnState needs mVideoDownload set first, because it writes the
                    // download status onto it.
                    updateBtnState(data);
                    updateViews();
                    // Runs after mVideoDownload is set because the item loader reads its guid and
                    // stamps each child with it.
                    restartVideoItemLoaderNoInternet();
                } }else mInfoBtn.setIsBorrow(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Maps the parent's download row onto the info button and records its status on
     * mVideoDownload, which the network parent loader and the adapter then read. Expects the
     * cursor on a row and mVideoDownload non-null.
     */
    private void updateBtnState(Cursor data) {
        boolean mIsDecryption = true;
        // Only the value 1 in the decryption column means decryption.
        if (data.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1) {
            mIsDecryption = true;
        } else {
            mIsDecryption = false;
        }
        mInfoBtn.setIsDecryption(mIsDecryption);
        downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
        // Read by fixed position like the named indexes; both feed the expiry check below.
        long borrowDate = data.getLong(25);
        int expiredDay = data.getInt(23);
        int status = data.getInt(ShelfListAdapter.COLUMN_STATUS);
        long totalBytes = data.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
        long currentBytes = data.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        // Progress is scaled to 0..100 by getProgressValue.
        int progress = getProgressValue(100, totalBytes, currentBytes);
        mVideoDownload.videoInfo.downloadstate = status;
        // Any status outside these five leaves the button as it was.
        switch (status) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
            case DownloadManager.STATUS_PAUSED:
                mInfoBtn.setDownloading(progress);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // A finished download still needs renewal once its borrow period has passed;
                // otherwise the button offers reading and downloading every child.
                if (Utilities.expiredDay(borrowDate, expiredDay)) {
                    //是否过期
                    mInfoBtn.setIsRenewal(true);
                } else {
                    mInfoBtn.setIsRead(true);
                    mInfoBtn.setText("下载全部");
                }
                break;
            case DownloadManager.STATUS_FAILED:
                mInfoBtn.setIsFailed(true);
                break;
        }
        //更新子item状态
        if(mAdapter!=null){
            // The adapter gets the same status just recorded on mVideoDownload.
            mAdapter.setOnDownloadState(mVideoDownload.videoInfo.downloadstate);
        }
    }

    /**
     * 在下载中更新进度条
     */
    private int getProgressValue(int progressMax, long totalBytes, long currentBytes) {
        // A total of zero or less means the size is unknown, which gives 0 however many bytes
        // have been received.
        if (totalBytes <= 0) {
            progressMax = 0;
        } else {
            // The multiply runs in long before the divide, so small fractions survive: 100 * 512 /
            // 2048 = 25 rather than 100 * 0.
            progressMax = (int) (progressMax * currentBytes / totalBytes);
        }
        return progressMax;
    }

    //二维码下载返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles text from the scan activity opened by the right title-bar icon and routes it to
        // the matching detail screen.
        if (resultCode == RESULT_OK && requestCode == NavUtil.REQUEST_CODE) {
            try {
                String text = data.getStringExtra("qr_text");
                if (!TextUtils.isEmpty(text)) {
                    Uri uri = Uri.parse(text);
                    String host = uri.getHost();
                    // The domain is the host's first label: a host 'abc.def' gives 'abc'. A host
                    // without a dot throws here, and the catch below prints the exception.
                    String domain = host.substring(0, host.indexOf("."));
                    String scheme = uri.getScheme();
                    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) return;
                    // This check stands apart from the book and magazine chain below, so one text
                    // can start the video screen and one of those screens too.
                    if(text.contains("duoting")) {
                        NavUtil.startVideoActivity(this, text, domain);
                    }
                    String b = uri.getQueryParameter("b");
                    // Either the b query value or a marker in the text selects the book or
                    // magazine screen; a text matching neither starts nothing from this chain.
                    if ("2".equals(b) || text.contains("GetBookDownload") || text.contains("surl/b.ashx")) {
                        NavUtil.startBookinfoActivity(this, text, domain);
                    } else if ("1".equals(b) || text.contains("GetMagazineDownload") || text.contains("surl/m.ashx")) {
                        NavUtil.startMagazineinfoActivity(this, text, domain);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline with a stored guid reads the local download records; otherwise, offline without a
     * guid included, a network request is sent. An empty domain stops both paths.
     */
    private void getVideoDownload() {
        if (TextUtils.isEmpty(getDomain())) return;
        if (!NetUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(getGuid())) {
            restartLoaderNoInternet(getGuid());
        } else {
            GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getRequestPath(0),
                    new Response.Listener<LTransform>() {

                        @Override
                        public void onResponse(LTransform response) {
                            // Any other response type is ignored.
                            if (response instanceof VideoDownload) {
                                VideoDownload videoDownload = (VideoDownload) response;
                                if (videoDownload.isSuccessed()) {
                                    // mVideoDownload must be set before getVideoChildsDownload
                                    // runs, because its response stamps each child with the
                                    // parent's guid and cover.
                                    mVideoDownload = videoDownload;
                                    mVideoDownload.videoInfo.request_uri = getApiUrl();
                                    restartLoader(videoDownload.videoInfo.guid);
                                    updateViews();
                                    getVideoChildsDownload();
                                } else {
                                    // A failed result shows the server's message on the empty
                                    // view, and the next resume tries again.
                                    mLoadedSuccess = false;
                                    mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                    mEmptyText.setText(videoDownload.message);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error shows the empty view with whatever text it already
                            // holds.
                            mLoadedSuccess = false;
                            mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                        }
                    }, VideoDownload.class);
            LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Fetches the child track list from the same API URL with the files path; its success handler
     * needs mVideoDownload from the parent request.
     */
    private void getVideoChildsDownload() {
        if (TextUtils.isEmpty(getDomain())) return;
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getRequestPath(1),
                new Response.Listener<LTransform>() {
                    @Override
                    public void onResponse(LTransform response) {
                        if (response instanceof VideoChildsDownload) {
                            VideoChildsDownload videoChildsDownload = (VideoChildsDownload) response;
                            if (videoChildsDownload.isSuccessed()) {
                                // A success with no list still shows the list view and marks the
                                // load done, but leaves the adapter and the field as they were.
                                if (videoChildsDownload.VideosChilds != null) {
                                    mVideoChildsDownload = videoChildsDownload.VideosChilds;
                                    // Each child receives the parent guid and cover, as the
                                    // offline item loader also does for the rows it builds.
                                    for (VideosChilds vc : mVideoChildsDownload) {
                                        vc.partentID = mVideoDownload.videoInfo.guid;
                                        vc.ImageUrl = mVideoDownload.videoInfo.videoCover;
                                    }
                                    mAdapter.replaceWith(mVideoChildsDownload);

                                }
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
                                mLoadedSuccess = true;
                                // This runs after the list is filled, and only with a list,
                                // because the item loader matches its rows against these entries.
                                if (mVideoChildsDownload != null)
                                    restartVideoItemLoader();
                            }else{
                                mLoadedSuccess = false;
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                mEmptyText.setText(videoChildsDownload.message);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadedSuccess = false;
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                    }
                }, VideoChildsDownload.class);
        LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
    }

    /**
     * Builds the borrow API URL from the intent's API URL: its scheme and authority, a path picked
     * by downTag (0 for the parent, any other value for the files), the id from its i parameter, a
     * key encrypting the s parameter with the current Unix seconds, and an app token. With s=3 at
     * second 1000 the key encrypts '3|1000'. On any exception the partly built string is returned,
     * possibly empty.
     */
    private String getRequestPath(int downTag) {
        StringBuilder sb = new StringBuilder();
        try {
            String urltext = getApiUrl();
            String path = downTag == 0 ? "/api/custom/borrow/audio?id=" : "/api/custom/borrow/audio/files?id=";
            Uri uri = Uri.parse(urltext);
            String host = uri.getEncodedAuthority();
            String id = uri.getQueryParameter("i");
            String serviceid = uri.getQueryParameter("s");
            String scheme = uri.getScheme();
            sb.append(scheme + "://" + host);
            sb.append(path + id);
            sb.append("&key=").append(AESCrypt.getInstace().encrypt(serviceid + "|" + (int) (System.currentTimeMillis() / 1000)));
            sb.append("&apptoken=").append(AESCrypt.createAppToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Called by the adapter when a child download starts and by both item loaders after each
     * merge; once every child has succeeded, the button turns to play and is enabled, and
     * IsAllDownloaded lets onBtnPressed open the player.
     */
    @Override
    public void onDownloadStart() {
        if (checkIsAllDownload()) {
            mInfoBtn.setText("播放");
            IsAllDownloaded = true;
            mInfoBtn.setClickable(true);
        }
    }

    /**
     * Network parent loader: updates the button from the parent's download row as new cursors
     * arrive.
     */
    private final LoaderCallbacks<Cursor> LOADER_CALLBACKS = new LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(VideoInfoActivity.this, "video", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // After the parent is recorded as successful, later cursors are ignored, leaving the
            // button as updateBtnState or onDownloadStart last set it.
            if (mVideoDownload != null) {
                if (mVideoDownload.videoInfo.downloadstate == DownloadManager.STATUS_SUCCESSFUL)
                    return;
            }
            if (data.getCount() > 0) {
                if (data.moveToNext()) {
                    updateBtnState(data);
                }
            } else mInfoBtn.setIsBorrow(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
   //视听库非网络子集
   private final LoaderCallbacks<Cursor> LOADER_CALLBACKS_VIDEOITEM_NOINTERNET = new LoaderCallbacks<Cursor>() {
       @Override
       public Loader<Cursor> onCreateLoader(int id, Bundle args) {
           String itemid = args.getString(RESOURCE_ID);
           return new DownloadCursorLoader(VideoInfoActivity.this, "mp3", itemid);
       }

       // Offline item loader: rebuilds the whole child list from the stored mp3 rows, reading
       // columns 0, 2, 4 and 5 by position; with no rows, nothing changes.
       @Override
       public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
           if(data.getCount()>0) {
               // Any rows at all count as a successful load, so onResume stops fetching.
               mLoadedSuccess = true;
               mVideoChildsDownload=new ArrayList<VideosChilds>();
               while (data.moveToNext()) {
                   long downloadid = data.getLong(0);
                   int status = data.getInt(2);
                   String local_path = data.getString(4);
                   String json = data.getString(5);
                   Gson gson = new Gson();
                   VideosChilds videosChilds = gson.fromJson(json, VideosChilds.class);
                   videosChilds.downloadid = downloadid;
                   videosChilds.downloadState = status;
                   if (!TextUtils.isEmpty(local_path)) {
                       // Strips the file scheme marker: 'file:/music/a.mp3' becomes
                       // '/music/a.mp3'. A null or empty path is stored as it is.
                       local_path = local_path.replace("file:", "");
                   }
                   videosChilds.localPath = local_path;
                   videosChilds.partentID = mVideoDownload.videoInfo.guid;
                   videosChilds.ImageUrl = mVideoDownload.videoInfo.videoCover;
                   mVideoChildsDownload.add(videosChilds);
               }
               // Refreshes the adapter, rechecks whether all children are done, and only then
               // switches to the list view.
               mAdapter.replaceWith(mVideoChildsDownload);
               onDownloadStart();
               mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
           }
       }

       @Override
       public void onLoaderReset(Loader<Cursor> loader) {

       }
   };
   //包含更新
    private final LoaderCallbacks<Cursor> LOADER_CALLBACKS_VIDEOITEM = new LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String itemid = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(VideoInfoActivity.this, "mp3", itemid);
        }

        // Network item loader: keeps the server's child list and copies each row's download id,
        // status and local path onto the child whose Sequence equals the row's item id, ignoring
        // case.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(data.getCount()>0) {
                while (data.moveToNext()) {
                    long downloadid = data.getLong(0);
                    int status = data.getInt(2);
                    String item_id = data.getString(1);
                    String local_path = data.getString(4);
                    // The first matching child takes the row and the search stops; children with
                    // an empty Sequence are skipped, and a row with no match changes nothing.
                    for (VideosChilds videoChildsDownload : mVideoChildsDownload) {
                        if(!TextUtils.isEmpty(videoChildsDownload.Sequence))
                        if (videoChildsDownload.Sequence.equalsIgnoreCase(item_id)) {
                            videoChildsDownload.downloadid = downloadid;
                            videoChildsDownload.downloadState = status;
                            if (!TextUtils.isEmpty(local_path))
                                local_path = local_path.replace("file:", "");
                            videoChildsDownload.localPath = local_path;
                            break;
                        }
                    }
                }
                // The adapter is refreshed once after all rows are merged, then the all-downloaded
                // check runs.
                mAdapter.replaceWith(mVideoChildsDownload);
                onDownloadStart();
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * initLoader keeps an existing loader for this ID, so a second call reuses the first loader
     * and guid instead of restarting. mVideoDownload must be set; an empty guid starts nothing.
     */
    public void restartVideoItemLoaderNoInternet() {
        if (!TextUtils.isEmpty(mVideoDownload.videoInfo.guid)) {
            LoaderManager lm = getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, mVideoDownload.videoInfo.guid);
            lm.initLoader(LOADER_ID_ITEM_NOINTERNET, args, LOADER_CALLBACKS_VIDEOITEM_NOINTERNET);
        }
    }

    /**
     * Same as the offline variant but with the merging callbacks; called once the network child
     * list is in place.
     */
    public void restartVideoItemLoader() {
        if (!TextUtils.isEmpty(mVideoDownload.videoInfo.guid)) {
            LoaderManager lm = getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, mVideoDownload.videoInfo.guid);
            lm.initLoader(LOADER_ID_ITEM, args, LOADER_CALLBACKS_VIDEOITEM);
        }
    }

    /**
     * Queues a download only for children whose state is -1; every other state is skipped. The
     * activity serves as both context and start listener.
     */
    private void toDownloadAllItems() {
        for (VideosChilds vc : mVideoChildsDownload) {
            if (vc.downloadState == -1) {
                DownloadUtil.downloadVideoItem(vc, this, this);
            }
        }
    }

    /**
     * Set only by onDownloadStart; onBtnPressed checks it first.
     */
    private boolean IsAllDownloaded = false;
    //判断是否下载全部
    private boolean checkIsAllDownload() {
        // True only when every child's state is STATUS_SUCCESSFUL; a null list gives false, while
        // an empty list gives true.
        if (mVideoChildsDownload == null) return false;
        List<VideosChilds> checkList = new ArrayList<>();
        for (VideosChilds vc : mVideoChildsDownload) {
            if (vc.downloadState != DownloadManager.STATUS_SUCCESSFUL) {
                checkList.add(vc);
            }
        }
        return checkList.isEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toPlayerFrament(position);
    }

    /**
     * Opens the player at a list position, shifted down by one for the header; a parent that is
     * not fully borrowed shows a toast instead. The first call adds the fragment with the list and
     * index as arguments; later calls reuse it, refreshing only when the index differs or a track
     * started through onLocalTrackSelected is playing.
     */
    private void toPlayerFrament(int position){
        if(position==0) return;
            if (VideoChildsAdapter.partentstate != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(this,"请先借阅",Toast.LENGTH_SHORT).show();
            } else {
                PlayerFragment frag = playerFragment;
                FragmentManager fm = getSupportFragmentManager();
                PlayerFragment newFragment = new PlayerFragment();

                if(frag==null) {
                    playerFragment = newFragment;
                    playerFragment.localIsPlaying = false;
                    final Bundle bundle = new Bundle();
                    // The cast requires mVideoChildsDownload to be an ArrayList.
                    bundle.putParcelableArrayList("DATALIST",(ArrayList<? extends Parcelable>) mVideoChildsDownload);
                    bundle.putInt("POSITION",position-1);
                    playerFragment.setArguments(bundle);
                    // Added to the back stack, unlike the fragment that onLocalTrackSelected adds;
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved.
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
                            .add(R.id.player_frag_container, newFragment, "player")
                            .show(newFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if(playerFragment.playposition!=(position-1) || playerFragment.localIsPlaying){
                    playerFragment.localIsPlaying = false;
                    playerFragment.playposition=position-1;
                    frag.refresh();
                }
                // The player is shown on this branch even when the same track is already loaded.
                showPlayer();
            }
    }

    ServiceConnection serviceConnection;
    private boolean bound = false;

    /**
     * Runs when a track ends and picks the next step in order: replay once, advance, wrap to the
     * first track or replay the only track under repeat, then the same two on a next-button press.
     * When none applies, as at the last track with no repeat and no press, playback stays where it
     * ended.
     */
    @Override
    public void onComplete() {
        PlayerFragment plFrag = playerFragment;
        if(repeatOnceEnabled==true && nextControllerClicked==false){
            // Repeat-once replays the current track and recreates the screen-sized visualizer
            // bitmap and the shared cacheCanvas over it.
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            plFrag.mVisualizer.setEnabled(true);
            VisualizerView.w=screen_width;
            VisualizerView.h=screen_height;
            VisualizerView.conf = Bitmap.Config.ARGB_8888;
            VisualizerView.bmp=Bitmap.createBitmap(VisualizerView.w, VisualizerView.h, VisualizerView.conf);
            cacheCanvas= new Canvas(VisualizerView.bmp);
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isReplayIconVisible=false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isPrepared=true;
            plFrag.mMediaPlayer.start();
        }else if(plFrag.playposition<plFrag.videosChilds.size()-1){
            plFrag.playposition++;
            nextControllerClicked=false;
            onLocalTrackSelected(-1);
        }else if((repeatEnabled==true || repeatOnceEnabled==true) && plFrag.videosChilds.size()>1){
            nextControllerClicked=false;
            plFrag.playposition=0;
            onLocalTrackSelected(-1);
        }else if((repeatEnabled==true || repeatOnceEnabled==true) && plFrag.videosChilds.size()==1){
            nextControllerClicked=false;
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            plFrag.mVisualizer.setEnabled(true);
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isReplayIconVisible=false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isPrepared=true;
            plFrag.mMediaPlayer.start();

        }else if(nextControllerClicked==true && plFrag.videosChilds.size()>1){
            nextControllerClicked=false;
            plFrag.playposition=0;
            onLocalTrackSelected(-1);
        }else if(nextControllerClicked==true && plFrag.videosChilds.size()==1){
            nextControllerClicked=false;
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            if (plFrag.mVisualizer != null ) {
                plFrag.mVisualizer.setEnabled(true);
            }
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isReplayIconVisible=false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            plFrag.isPrepared=true;
            plFrag.mMediaPlayer.start();
        }
    }

    /**
     * The argument is not read: the track comes from playerFragment.playposition, which callers
     * set first. A new fragment is added without arguments and handed the list directly; an
     * existing one is refreshed.
     */
    public void onLocalTrackSelected(int position) {
        isPlayerVisible=true;
        PlayerFragment frag = playerFragment;
        FragmentManager fm = getSupportFragmentManager();
        PlayerFragment newFragment = new PlayerFragment();

        if(frag==null) {
            playerFragment = newFragment;
            playerFragment.localIsPlaying = true;
            playerFragment.videosChilds=mVideoChildsDownload;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
                    .add(R.id.player_frag_container, newFragment, "player")
                    .show(newFragment)
                    .commitAllowingStateLoss();
        } else {
            playerFragment.localIsPlaying=true;
            playerFragment.videosChilds=mVideoChildsDownload;
            frag.refresh();
        }
        // The full player is shown unless the queue flag is set.
        if(isQueueVisible==false){
            showPlayer();
        }
    }

    /**
     * Moves back one track; at the first track nothing happens.
     */
    @Override
    public void onPreviousTrack() {
        if(playerFragment!=null){
            if (playerFragment.playposition > 0) {
                playerFragment.playposition--;
                onLocalTrackSelected(-1);
            }
        }
    }

    @Override
    public void onEqualizerClicked() {

    }

    @Override
    public void onQueueClicked() {

    }

    /**
     * A prepared track and a play/pause toggle both call showNotification, which starts and binds
     * the service only once.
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
     * Toggles between the full and the small player.
     */
    @Override
    public void onSmallPlayerTouched() {
        if(isPlayerVisible==false){
            isPlayerVisible=true;
            showPlayer();
        }else{
            isPlayerVisible=false;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Collapses the full player: hides the visualizer, fades in the progress indicator, small
     * player and its controller, fades out the toolbar, and slides the container down so only the
     * small player's height stays on screen.
     */
    public void hidePlayer(){
        //fade in the small player and controller, fade out the toolbar and slide the container down
        if(playerFragment!=null){
            if(playerFragment.mVisualizerView!=null){
                playerFragment.mVisualizerView.setVisibility(View.GONE);
            }
        }
        isPlayerVisible=false;

        if(playerFragment!=null) if(playerFragment.cpb!=null) {
            playerFragment.cpb.setAlpha(0.f);
            playerFragment.cpb.setVisibility(View.VISIBLE);
            playerFragment.cpb.animate().alpha(1f);
        }

        if(playerFragment!=null) if(playerFragment.smallPlayer!=null) {
            playerFragment.smallPlayer.setAlpha(0.f);
            playerFragment.smallPlayer.setVisibility(View.VISIBLE);
            playerFragment.smallPlayer.animate().alpha(1f);
        }
        if(playerFragment!=null) if(playerFragment.spToolbar!=null) {
            playerFragment.spToolbar.animate().alpha(0.f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    playerFragment.spToolbar.setVisibility(View.GONE);
                }
            });
        }

        playerContainer.setVisibility(View.VISIBLE);
        if (playerFragment != null) {
            // With an 1800 px container and a 200 px small player, the container moves down 1600
            // px.
            playerContainer.animate().translationY(playerContainer.getHeight() - playerFragment.smallPlayer.getHeight()).setDuration(300);
        } else {
            playerContainer.animate().translationY(playerContainer.getHeight() - playerFragment.smallPlayer.getHeight()).setDuration(300).setStartDelay(500);
        }
        if (playerFragment != null) {
            playerFragment.player_controller.setAlpha(0.f);
            // The small controller copies the main controller's current icon so both show the same
            // play or pause state.
            playerFragment.player_controller.setImageDrawable(playerFragment.mainTrackController.getDrawable());
            playerFragment.player_controller.animate().alpha(1f);
        }
    }

    public boolean isPlayerTransitioning = false;
    /**
     * Expands the full player: fades out the small-player views, fades in the toolbar, and slides
     * the container back to its rest position in 300 ms.
     */
    public void showPlayer(){
        isPlayerVisible=true;
        isEqualizerVisible=false;
        isQueueVisible=false;
        playerContainer.setVisibility(View.VISIBLE);
        if(playerFragment!=null) if(playerFragment.mVisualizerView!=null)
            playerFragment.mVisualizerView.setVisibility(View.INVISIBLE);
        if(playerFragment!=null) if(playerFragment.player_controller!=null) {
            playerFragment.player_controller.setAlpha(1f);
            playerFragment.player_controller.animate().setDuration(300).alpha(0f);
        }
        if(playerFragment!=null) if(playerFragment.cpb!=null){
            playerFragment.cpb.animate().alpha(0f);
        }
        if(playerFragment!=null) if(playerFragment.smallPlayer!=null){
            playerFragment.smallPlayer.animate().alpha(0f);
        }
        if(playerFragment!=null) if(playerFragment.spToolbar!=null){
            playerFragment.spToolbar.setVisibility(View.VISIBLE);
            playerFragment.spToolbar.animate().alpha(1f);
        }

        // Held true until the slide ends; onKeyDown leaves the player alone while it is set.
        isPlayerTransitioning=true;

        playerContainer.animate().setDuration(300).translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                isPlayerTransitioning = false;
            }
        });


        // The visualizer stays invisible during the slide and returns after 400 ms, once the 300
        // ms slide is over, or stays gone while lyrics are showing.
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(playerFragment!=null)if(playerFragment.mVisualizerView!=null){
                    if(playerFragment.isLyricsVisisble==true){
                        playerFragment.mVisualizerView.setVisibility(View.GONE);
                    }else{
                        playerFragment.mVisualizerView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }, 400);
    }

    /**
     * Guards showNotification so the service is started and bound once per activity.
     */
    boolean isNotificationVisible=false;

    /**
     * Starts the service with the play action and binds to it; the connection callback then
     * registers this activity with the service.
     */
    public void showNotification(){
        if(isNotificationVisible==false){
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("action_play");
            startService(intent);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            isNotificationVisible=true;
        }
    }

    /**
     * mBytes is shared, so a queued task draws whichever frame is newest when it runs.
     */
    public void updateVisualizer(byte[] pbytes) {
        this.mBytes = pbytes;
        try {
            // The serial executor queues frames behind each other, so no two draw at once.
            new MyAsyncTask().execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Computes and draws one frame off the main thread, then passes mBytes to the view on the main
     * thread.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        public MyAsyncTask() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            updatePoints();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute already runs on the main thread, so runOnUiThread runs the view update
            // at once.
            VideoInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerFragment.mVisualizerView.updateVisualizer(mBytes);
                    if(VisualizerView.bmp!=null){

                    }
                }
            });

        }
    }

    /**
     * Turns mBytes into dots on cacheCanvas: sets the position-based angle, finds the range of
     * pair magnitudes, then draws one dot per byte pair from pair 16 on, placed along the angle at
     * a log-scaled distance, sized and colored by its normalized volume.
     */
    public void updatePoints(){


        // Any exception while reading the player or view is swallowed, and drawing carries on.
        try {
            // The outer radius is 42% of the view's shorter side: a 1000x1200 view gives 420.
            playerFragment.mVisualizerView.outerRadius = (float) (Math.min(playerFragment.mVisualizerView.width, playerFragment.mVisualizerView.height) * 0.42);
            playerFragment.mVisualizerView.normalizedPosition=(float) playerFragment.mMediaPlayer.getCurrentPosition() / playerFragment.durationInMilliSec;
            // Without a frame this returns after the geometry is set, before the per-frame fields
            // are reset.
            if(mBytes==null) return;
            // normalizedPosition is played time over duration, 0 at the start and 1 at the end;
            // the angle starts at pi and moves back by normalizedPosition times TAU.
            playerFragment.mVisualizerView.angle = (float) (Math.PI - playerFragment.mVisualizerView.normalizedPosition * playerFragment.mVisualizerView.TAU);
            playerFragment.mVisualizerView.color=0;
            playerFragment.mVisualizerView.lnDataDistance=0;
            playerFragment.mVisualizerView.distance=0;
            playerFragment.mVisualizerView.size=0;
            playerFragment.mVisualizerView.volume=0;
            playerFragment.mVisualizerView.power=0;

        }catch (Exception e){

        }
        int midx = (int)((playerFragment.mVisualizerView.width / 2f));
        int midy = (int)((playerFragment.mVisualizerView.height / 2f));
        float max = Integer.MIN_VALUE;
        float min = Integer.MAX_VALUE;
        // First pass: each pair's magnitude is the sum of its two signed bytes squared, so bytes 3
        // and -4 give 9 + 16 = 25; max and min cover pairs 16 up to half the frame length.
        for (int a = 16; a < ((mBytes.length / 2)); a++) {
            float amp = mBytes[a * 2] * mBytes[a * 2] + mBytes[a * 2 + 1] * mBytes[a * 2 + 1];
            if (amp > max) {
                max = amp;
            }
            if (amp < min) {
                min = amp;
            }
        }
        for (int a = 16; a < (mBytes.length / 2); a++) {
            // A frame whose largest magnitude is 10 or less draws nothing.
            if (max <= 10) {
                break;
            }

            float amp = mBytes[a * 2 + 0] * mBytes[a * 2 + 0] + mBytes[a * 2 + 1] * mBytes[a * 2 + 1];
            if (max != min) {
                // Min-max scaling maps magnitude into 0..1: with min 20 and max 100, 60 gives 0.5.
                amp = (amp - min) / (max - min);
            } else {
                amp = 0;
            }
            playerFragment.mVisualizerView.volume = amp;



            float x = (float) Math.sin(playerFragment.mVisualizerView.angle);
            float y = (float) Math.cos(playerFragment.mVisualizerView.angle);

            // Hue follows playback position with a random spread of 0.12 either way, then becomes
            // degrees: position 0.5 gives 0.38 to 0.62, so about 137 to 223 degrees.
            playerFragment.mVisualizerView.color = (float) (playerFragment.mVisualizerView.normalizedPosition - 0.12 + Math.random() * 0.24);
            playerFragment.mVisualizerView.color = Math.round(playerFragment.mVisualizerView.color * 360);
            seekBarColor = playerFragment.mVisualizerView.normalizedPosition;
            seekBarColor = Math.round(seekBarColor*360);

            // Distance grows with the logarithm of the pair index; starting at 16 keeps a - 4 at
            // 12 or more, so the logarithm is positive.
            playerFragment.mVisualizerView.lnDataDistance = (float) ((Math.log(a - 4) / playerFragment.mVisualizerView.LOG_MAX) - playerFragment.mVisualizerView.BASE);
            playerFragment.mVisualizerView.distance = playerFragment.mVisualizerView.lnDataDistance * playerFragment.mVisualizerView.outerRadius;
            // Dot size grows with volume, gets a random jitter of up to 2, and is scaled by the
            // screen ratio.
            playerFragment.mVisualizerView.size = VideoInfoActivity.ratio * (float) ((4.5 * playerFragment.mVisualizerView.volume * playerFragment.mVisualizerView.MAX_DOT_SIZE) + Math.random()*2);

            playerFragment.mVisualizerView.alpha = (float) (playerFragment.mVisualizerView.volume * 0.09);

            x *= playerFragment.mVisualizerView.distance;
            y *= playerFragment.mVisualizerView.distance;

            float[] hsv = new float[3];
            hsv[0] = playerFragment.mVisualizerView.color;
            hsv[1] = 0.9f;
            hsv[2] = 0.9f;
            playerFragment.mVisualizerView.mForePaint.setColor(Color.HSVToColor(hsv));
            // Larger dots are drawn more transparent: alpha 17 for sizes 8 up to 29, 9 for 29 to
            // 60, 3 above 60; below 8 the volume-based alpha applies, volume * 0.09 * 1000, so
            // volume 0.5 gives 45.
            if((playerFragment.mVisualizerView.size>=8 && playerFragment.mVisualizerView.size<29)){
                playerFragment.mVisualizerView.mForePaint.setAlpha(17);
            }else if((playerFragment.mVisualizerView.size>=29 && playerFragment.mVisualizerView.size<=60)){
                playerFragment.mVisualizerView.mForePaint.setAlpha(9);
            }else if(playerFragment.mVisualizerView.size>60){
                playerFragment.mVisualizerView.mForePaint.setAlpha(3);
            }else {
                playerFragment.mVisualizerView.mForePaint.setAlpha( (int) (playerFragment.mVisualizerView.alpha*1000f) );
            }
            // Dots are drawn around the view's center, offset by the sine and cosine of the angle
            // times the distance.
            cacheCanvas.drawCircle(midx + x, midy + y, playerFragment.mVisualizerView.size, playerFragment.mVisualizerView.mForePaint);

        }
    }
}
