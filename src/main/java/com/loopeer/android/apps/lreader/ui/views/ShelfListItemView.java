/*
 * Binds one downloaded book, magazine or video (a DownloadItem) to a shelf row, and routes the
 * row's taps back to the owning ShelfFragment. setShelfFragment and setData come first;
 * updateViews then reads the item and calls helpers in a fixed order for the checkbox, video-only
 * views, thumbnail, title and size, source and borrow time, and last the status views and click
 * handlers. Listeners read mIsEditing, mIsCheckedAll and mDownloadItem when they fire, not when
 * they are attached. Rows are reused, so each status branch resets the views and listeners the
 * other branch may have set.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.NetUtils;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.loopeer.android.apps.lreader.utilities.Utilities;

public class ShelfListItemView extends FrameLayout{

    // Download status used by the app for expired downloads
    private static final int STATUS_EXPIRED = 32;

    @InjectView(R.id.wrapper_shelf_progress)
    RelativeLayout mReadProgressWrapper;
    @InjectView(R.id.image_shelf_thumbnail)
    ImageView mThubnailView;
    @InjectView(R.id.text_shelf_title)
    TextView mTitleTextView;
    @InjectView(R.id.text_shelf_download_progress)
    TextView mReadProgressText;
    @InjectView(R.id.progress_shelf)
    ProgressBar mReadProgress;
    @InjectView(R.id.view_shelf_overlay)
    View mOverlay;
    @InjectView(R.id.text_shelf_download_progress_unfinished)
    TextView mProgressTextViewUnfinished;
    @InjectView(R.id.download_progress_wheel)
    ProgressWheel mProgressWheelUnfinished;
    @InjectView(R.id.image_shelf_action_unfinished)
    ImageView mActionUnfinished;
    @InjectView(R.id.wrapper_image_shelf_thumbnail)
    View mThumbnialWrapper;
    @InjectView(R.id.image_shelf_status)
    ImageView mStatusIcon;
    @InjectView(R.id.text_shelf_download_size)
    TextView mFileSizeTextView;
    @InjectView(R.id.text_shelf_borrow_time)
    TextView mBorrowTimeTextView;
    @InjectView(R.id.text_shelf_source)
    TextView mSourceTextView;
    @InjectView(R.id.text_shelf_other)
    TextView mOtherTextView;
    @InjectView(R.id.checkbox_shelf)
    CheckBox mCheckbox;
    @InjectView(R.id.video_start)
    ImageView mStartVideo;
    @InjectView(R.id.text_videoinfo_time)
    TextView mAllTime;
    @InjectView(R.id.text_shelf_borrow_time_video)
    TextView mtimeVideo;
    @InjectView(R.id.text_shelf_down)
    TextView mVideoDown;
    /**
     * Receives every download action (pause, resume, restart, delete, open, selection).
     * updateViewIfVideo and the listeners use it without a null check.
     */
    private ShelfFragment mShelfFragment;
    /**
     * Only updateViews checks this for null; the checkbox and long-click handlers assume it is
     * already set.
     */
    private DownloadItem mDownloadItem;
    /**
     * Set by updateViews and read by the click listeners when a tap happens; while true, taps on
     * the row and thumbnail do nothing, so only the checkbox acts.
     */
    private boolean mIsEditing = false;
    /**
     * Read in onCheckedChanged to tell whether unchecking one row must cancel the select-all
     * state.
     */
    private boolean mIsCheckedAll = false;

    /**
     * The constructors chain to the three-argument form, which only passes its arguments up; the
     * child views are bound later in onFinishInflate.
     */
    public ShelfListItemView(Context context) {
        this(context,null);
    }

    public ShelfListItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShelfListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation is finished, so every @InjectView field is
        // null until this runs.
        ButterKnife.inject(this);
    }

    public void setShelfFragment(ShelfFragment shelfFragment) {
        mShelfFragment = shelfFragment;
    }

    /**
     * Stores the item without touching any view; the row shows nothing new until updateViews is
     * called.
     */
    public void setData(DownloadItem downloadItem) {
        mDownloadItem = downloadItem;
    }

    /**
     * Does nothing while no item is set. The helpers run in this order because updateStatusView
     * must come after updateViewIfVideo: it decides the final visibility of mReadProgressWrapper
     * and replaces the click listeners.
     */
    public void updateViews(boolean isEditting,boolean isCheckedAll) {
        this.mIsEditing = isEditting;
        this.mIsCheckedAll = isCheckedAll;
        if (mDownloadItem != null) {
            if (mIsEditing) {
                UiUtilities.setVisibilitySafe(mCheckbox,VISIBLE);
                if (mShelfFragment != null) {
                    // A row counts as checked when select-all is on or the fragment already holds
                    // its id. setChecked fires onCheckedChanged whenever the state really changes,
                    // so binding in edit mode also reports that state back to the fragment.
                    mCheckbox.setChecked(isCheckedAll || mShelfFragment.isDownloadSelected(mDownloadItem.downloadId));
                }
            } else {
                UiUtilities.setVisibilitySafe(mCheckbox,GONE);
            }
            String type= mDownloadItem.type;
            updateViewIfVideo(type);
            updateThubnails(type);
            updateTitleAndFileSize();
            updateOthers(type);
            updateStatusView(type);
            // Casts the context to Activity, so the row must be inflated with an Activity context.
            SkinUtils.updateThemes((Activity)getContext(),this);
        }
    }

    /**
     * Swaps between the video layout (duration, play icon, download label) and the reading layout
     * (source, author or issue line, borrow time). In the non-video branch, mReadProgressWrapper
     * is left to updateStatusView.
     */
    private void updateViewIfVideo(String type) {
        if ("video".equals(type)) {
            mVideoDown.setVisibility(VISIBLE);
            mtimeVideo.setVisibility(VISIBLE);
            mAllTime.setVisibility(VISIBLE);
            mStartVideo.setVisibility(VISIBLE);
            mOtherTextView.setVisibility(INVISIBLE);
            mSourceTextView.setVisibility(INVISIBLE);
            mReadProgressWrapper.setVisibility(INVISIBLE);
            mBorrowTimeTextView.setVisibility(INVISIBLE);
            // The fragment is dereferenced here without a check, so mShelfFragment must be set
            // before a video row is bound.
            mShelfFragment.pauseDownload(mDownloadItem.downloadId);
        } else {
            mVideoDown.setVisibility(GONE);
            mtimeVideo.setVisibility(GONE);
            mAllTime.setVisibility(GONE);
            mStartVideo.setVisibility(GONE);
            mOtherTextView.setVisibility(VISIBLE);
            mSourceTextView.setVisibility(VISIBLE);
            mBorrowTimeTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * There are two branches. Unfinished non-video downloads get a progress overlay and download
     * controls. Finished items, and any video whatever its status, get reading or playback
     * handlers. Each branch clears what the other may have left on a reused row.
     */
    private void updateStatusView(final String type) {
        final int status = mDownloadItem.status;
        if (status != DownloadManager.STATUS_SUCCESSFUL&&!"video".equals(type)) {
            // The row's own click is cleared, so only the expired case below gives the row a
            // handler of its own.
            setOnClickListener(null);
            mThubnailView.setOnClickListener(null);
            mThubnailView.setOnClickListener(null);
            UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished,VISIBLE);
            UiUtilities.setVisibilitySafe(mProgressWheelUnfinished,VISIBLE);
            UiUtilities.setVisibilitySafe(mOverlay,VISIBLE);
            UiUtilities.setVisibilitySafe(mActionUnfinished,VISIBLE);
            long currentBytes = mDownloadItem.currentBytes;
            long totalBytes = mDownloadItem.totalBytes;
            // The wheel uses a 0 to 360 scale while the label uses percent; for 250 of 1000 bytes
            // the wheel gets 90 and the label shows 25%.
            int progress = getProgressValue(360, totalBytes, currentBytes);
            mProgressWheelUnfinished.setProgress(progress);
            // With nothing downloaded yet, or an unknown total, the unfinished icon replaces the
            // percent label.
            if (progress <= 0) {
                UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished,GONE);
                UiUtilities.setVisibilitySafe(mStatusIcon,VISIBLE);
                mStatusIcon.setImageResource(R.drawable.ic_l_shelf_unfinished_white);
            } else {
                UiUtilities.setVisibilitySafe(mStatusIcon,GONE);
                mProgressTextViewUnfinished.setText(getResources().getString(R.string.download_progress, getProgressValue(100, totalBytes, currentBytes))+"%");
                UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished,VISIBLE);
            }
            // Reading progress does not apply to an unfinished download.
            UiUtilities.setVisibilitySafe(mReadProgressWrapper,GONE);

            // Sets the action icon to the tap's effect: pause while running, start when paused or
            // failed. Expired hides both the wheel and the action. Statuses not listed leave the
            // action image as it was.
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_pause_white);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_start_white);
                    break;
                case DownloadManager.STATUS_FAILED:
                    mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_start_white);
                    break;
                case STATUS_EXPIRED:
                    UiUtilities.setVisibilitySafe(mProgressWheelUnfinished,GONE);
                    UiUtilities.setVisibilitySafe(mActionUnfinished,GONE);
                    break;
            }
            // The thumbnail and its wrapper share this behaviour: failed and expired downloads
            // restart, running ones pause and paused ones resume. Other statuses do nothing on a tap.
            mThubnailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                        case STATUS_EXPIRED:
                            mShelfFragment.restartDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            mShelfFragment.pauseDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            mShelfFragment.resumeDownload(mDownloadItem.downloadId,mDownloadItem.mReason);
                            break;
                    }

                }
            });
            mThumbnialWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                        case STATUS_EXPIRED:
                            mShelfFragment.restartDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            mShelfFragment.pauseDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            mShelfFragment.resumeDownload(mDownloadItem.downloadId,mDownloadItem.mReason);
                            break;
                    }
                }
            });
            // The long click is put on the wrapper here; the finished branch puts it on the
            // thumbnail itself.
            mThumbnialWrapper.setOnLongClickListener(onLongClickListener);
            if (status == STATUS_EXPIRED) {
                // An expired download shows no thumbnail action, and a tap anywhere on the row
                // restarts it.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShelfFragment.restartDownload(mDownloadItem.downloadId);
                    }
                });
            }
        } else {
            // mCurrent is the reading position; zero or less marks the item as never opened and
            // shows the "new" badge.
            if (mDownloadItem.mCurrent <= 0) {
                UiUtilities.setVisibilitySafe(mStatusIcon,VISIBLE);
                mStatusIcon.setImageResource(R.drawable.ic_l_shelf_new_white);
            } else {
                UiUtilities.setVisibilitySafe(mStatusIcon,GONE);
            }
            // Videos have no reading progress bar, so only books and magazines show one.
            if (!"video".equals(type)) {
            UiUtilities.setVisibilitySafe(mReadProgressWrapper,VISIBLE);
            int progress;
            if (mDownloadItem.mTotal == 0) {
                progress = 0;
            } else {
                // Integer percent, rounded down: page 30 of 120 gives 25. The zero check above
                // keeps a missing total from dividing by zero.
                progress = mDownloadItem.mCurrent* 100 / mDownloadItem.mTotal;
            }
            mReadProgress.setProgress(progress);
            mReadProgressText.setText(progress + "%");
            }
            // A finished item hides all the download progress views that the unfinished branch may
            // have shown on this recycled view, and drops that branch's thumbnail wrapper action.
            mThumbnialWrapper.setOnClickListener(null);
            UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished,GONE);
            UiUtilities.setVisibilitySafe(mProgressWheelUnfinished,GONE);
            UiUtilities.setVisibilitySafe(mOverlay,GONE);
            UiUtilities.setVisibilitySafe(mActionUnfinished,GONE);
            // customerData is JSON whose shape depends on type; Gson returns null for null input,
            // so the field access below requires a payload that parses.
            String customerData = mDownloadItem.customerData;

            Gson gson = new Gson();

            String expiredMessage = null;
            boolean expired = false;
            if ("book".equals(type)) {
                final BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
                // A limit of zero or less means no expiry, and expired stays false. A positive
                // limit is checked against the borrow date by Utilities.expiredDay.
                expired = bookDownload.bookInfo.expiredDay > 0;
                if (expired) {
                    expired = Utilities.expiredDay(mDownloadItem.mBorrowDate, bookDownload.bookInfo.expiredDay);
                    expiredMessage = bookDownload.bookInfo.expiredMessage;
                    // If the payload has no message of its own, a built-in message for books is
                    // used.
                    if (TextUtils.isEmpty(expiredMessage)) {
                        expiredMessage = "该图书已过期，请重新扫描续借";
                    }
                }
            } else if ("magazine".equals(type)) {
                final MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
                expired = magazineDownload.magazine.expiredDay > 0;
                if (expired) {
                    expired = Utilities.expiredDay(mDownloadItem.mBorrowDate, magazineDownload.magazine.expiredDay);
                    expiredMessage = magazineDownload.magazine.expiredMessage;
                    // Same fallback as for books, with the magazine message.
                    if (TextUtils.isEmpty(expiredMessage)) {
                        expiredMessage = "该杂志已过期，请重新扫描续借";
                    }
                }
            }else if ("video".equals(type)) {
                final VideoDownload magazineDownload = gson.fromJson(customerData, VideoDownload.class);
                // For videos, the day limit comes from the nested Config.LimitDays rather than an
                // expiredDay field.
                expired = magazineDownload.videoInfo.Config.LimitDays> 0;
                if (expired) {
                    expired = Utilities.expiredDay(mDownloadItem.mBorrowDate, magazineDownload.videoInfo.Config.LimitDays);
                    expiredMessage = magazineDownload.videoInfo.expiredMessage;
                    if (TextUtils.isEmpty(expiredMessage)) {
                        expiredMessage = "该视频已过期，请重新扫描续借";
                    }
                }
            }
            // A successful download opens its local file. Only a video reaches this branch
            // unfinished, and it falls back to its remote video URL.
            final String path = (status == DownloadManager.STATUS_SUCCESSFUL ? mDownloadItem.fileName :mDownloadItem.mVideourl);
            final long id = mDownloadItem.downloadId;
            // openType is passed on to MyOnClickListener: 1 opens as a book, 2 as a magazine, and
            // the video case below sets 0 to start the player.
            int openType = "book".equals(mDownloadItem.type) ? 1 : 2;

            if("video".equals(mDownloadItem.type)) {
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    mVideoDown.setText("观看");
                    // Drops the handler an unfinished video left on this recycled row, so a tap on
                    // the label goes to the row.
                    mVideoDown.setOnClickListener(null);
                    mVideoDown.setClickable(false);
                } else {
                    // A paused video shows a fixed offline label. Any other unfinished status
                    // shows the downloaded percent, computed as for the progress wheel.
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            mVideoDown.setText("离线");
                            break;
                        default:
                            long currentBytes = mDownloadItem.currentBytes;
                            long totalBytes = mDownloadItem.totalBytes;
                            mVideoDown.setText(getResources().getString(R.string.download_progress, getProgressValue(100, totalBytes, currentBytes))+"%");break;
                    }
                    // A tap on the label of an unfinished video goes to MyDownLoadListener, while
                    // taps on the row and thumbnail still open the player through
                    // MyOnClickListener.
                    mVideoDown.setOnClickListener(new MyDownLoadListener(expired, expiredMessage, id));
                }
                openType = 0;
            }

            // The row and the thumbnail get separate listener instances with the same values
            // captured at bind time. Expiry is therefore fixed until the next updateViews.
            setOnClickListener(new MyOnClickListener(expired, expiredMessage, path, openType,(status == DownloadManager.STATUS_SUCCESSFUL)));
            mThubnailView.setOnClickListener(new MyOnClickListener(expired, expiredMessage, path, openType,(status == DownloadManager.STATUS_SUCCESSFUL)));
            mThubnailView.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Handles a tap on an unfinished video's download label. In edit mode it ignores the tap; when
     * the item has expired it shows the expiry message; otherwise it restarts the download through
     * the fragment.
     */
    private class MyDownLoadListener implements OnClickListener {

        private boolean expired;
        private String expiredMessage;
        private long id;

        private MyDownLoadListener( boolean expired, String expiredMessage, long id) {
            this.expired = expired;
            this.expiredMessage = expiredMessage;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (!mIsEditing) {
                if (expired) {
                    DialogUtil.showExpiredMessage(mShelfFragment.getActivity(), expiredMessage);
                } else {
                    // Only on mobile data without Wi-Fi does it ask first: the first button
                    // cancels, and the second restarts the download and logs the event.
                    if(!NetUtils.isWifiConnected(mShelfFragment.getActivity()) && NetUtils.isMobileConnected(mShelfFragment.getActivity())){
                        CustomerDialogFragment.showDialog(mShelfFragment.getActivity(),
                                mShelfFragment.getActivity().getString(R.string.dialog_wifi_text),
                                mShelfFragment.getActivity().getString(R.string.dialog_wifi_button1),
                                mShelfFragment.getActivity().getString(R.string.dialog_wifi_button2),
                                new CustomerDialogFragment.OnButtonPressedListener() {
                                    @Override
                                    public void onButton1Pressed() {
                                    }

                                    @Override
                                    public void onButton2Pressed() {
                                        mShelfFragment.restartDownload(id);
                                        Utils.pushEvent(getContext(), 35);
                                    }
                                }, CustomerDialogFragment.TAG2);
                    }else{
                        mShelfFragment.restartDownload(id);
                    }
                    Utils.pushEvent(getContext(), 35);
                }
            }
        }
    }

    /**
     * Opens a finished item, or plays a video. Type 0 starts the video activity from the item's
     * request URI, domain and resource id. Types 1 and 2 ask the fragment to open the file at
     * path, passing the item's decryption flag. Expired items only show their message.
     */
    private class MyOnClickListener implements OnClickListener{

        private boolean expired;
        private String expiredMessage;
        private String path;
        private int type;
        private boolean isvddl;

        private MyOnClickListener( boolean expired, String expiredMessage, String path, int type,boolean isvddl) {
            this.expired = expired;
            this.expiredMessage = expiredMessage;
            this.path = path;
            this.type = type;
            this.isvddl = isvddl;
        }

        @Override
        public void onClick(View v) {
            if (!mIsEditing) {
                    if (expired) {
                        DialogUtil.showExpiredMessage(mShelfFragment.getActivity(), expiredMessage);
                    } else {
                        if(type == 0){
                            // The video fields are read from mDownloadItem when the tap happens,
                            // while the other arguments were captured when the listener was made.
                            NavUtil.startVideoActivity(mShelfFragment.getActivity(), mDownloadItem.mRequestUri,mDownloadItem.mDoMain,mDownloadItem.mVideoResourceId);
                            Utils.pushEvent(mShelfFragment.getActivity(), 9);
                        }else{
                            mShelfFragment.openBook(mDownloadItem.downloadId, path, type, mDownloadItem.mIsDecryption);
                            // Books and magazines log different event ids, 7 and 8; video playback
                            // logs 9.
                            if (type == 1) {
                                Utils.pushEvent(mShelfFragment.getActivity(), 7);
                            } else {
                                Utils.pushEvent(mShelfFragment.getActivity(), 8);
                            }
                        }
                    }
            }
        }
    }

    // Scales the downloaded share to max; with an unknown total, any downloaded bytes count as max
    private int getProgressValue(int max, long totalBytes, long currentBytes) {
        // Example: max 100, total 0 and current 5 give 100, while total 0 and current 0 give 0.
        // The multiplication is done in long because currentBytes is long, so large byte counts do
        // not overflow before the division.
        int progress = max;
        if (totalBytes <= 0) {
            if (currentBytes <= 0 || currentBytes <= totalBytes) {
                progress = 0;
            }
        } else {
            progress = (int)(max * currentBytes / totalBytes);
        }
        return progress;
    }

    /**
     * Fills the source line, the author or issue line, and the remaining-days label from the
     * type's JSON payload. The day count comes from the item's own mBorrowDate and mExpiredDay,
     * not from the payload.
     */
    private void updateOthers(String type) {
        String customerData = mDownloadItem.customerData;
        Gson gson = new Gson();
        boolean expired = false;
        int expiredDay = 0;
        String source = "";
        String other = "";
        if ("book".equals(type)) {
            final BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
            // Here expired is true when the payload's limit is exactly zero, which sends
            // initTimeView to its first branch whatever the day count is.
            expired = bookDownload.bookInfo.expiredDay == 0;
            expiredDay = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
            source = bookDownload.unitName;
            other = "作者：" + bookDownload.bookInfo.author;
        } else if ("magazine".equals(type)) {
            final MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
            expired = magazineDownload.magazine.expiredDay == 0;
            expiredDay = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
            source = magazineDownload.unitName;
            // The magazine line joins year and issue into a localized edition label.
            other = magazineDownload.magazine.year + "年 第" + magazineDownload.magazine.issue + "期";
        }else if("video".equals(type)){
            final VideoDownload magazineDownload = gson.fromJson(customerData, VideoDownload.class);
            expired = magazineDownload.videoInfo.Config.LimitDays == 0;
            expiredDay = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
            source = magazineDownload.unitName;
            // Videos set their duration instead, so other stays empty and the line below is
            // blanked for them.
            mAllTime.setText(magazineDownload.videoInfo.videoTime);
        }
        // Videos show the day count in their own label; books and magazines use the borrow-time
        // label.
        initTimeView("video".equals(type)?mtimeVideo:mBorrowTimeTextView, expired, expiredDay);
        mSourceTextView.setText(getContext().getString(R.string.self_source, source));
        if (!TextUtils.isEmpty(other)) {
            mOtherTextView.setText(other);
        } else {
            mOtherTextView.setText("");
        }
    }

    /**
     * The parameter shadows the field of the same name, so this writes to whichever label is
     * passed. The branches are checked in order: a true flag shows the second remaining string in
     * blue, a positive count shows that many days in blue, and anything else shows the time-out
     * string in red.
     */
    private void initTimeView(TextView mBorrowTimeTextView, boolean expired, int expiredDay) {
        if (expired) {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_remaining2));
        } else if (expiredDay > 0) {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_remaining, expiredDay));
        } else {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_f44336));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_out));
        }
    }

    private void updateTitleAndFileSize() {
        String title = mDownloadItem.title;
        mTitleTextView.setText(title);
        long sizeBytes = mDownloadItem.totalBytes;
        // The size shown is the download's total bytes, formatted by Utilities.formatFileSize, so
        // an unfinished item shows its full size rather than the part already fetched.
        String size = Utilities.formatFileSize(getContext(), sizeBytes);
        mFileSizeTextView.setText(size);
    }

    private void updateThubnails(String type) {
        String thumbnail = mDownloadItem.thumbnail;
        if ("magazine".equals(type)) {
            // A magazine thumbnail field holds a comma-separated list of image URLs. The first one
            // containing "-m" is used, so "a.jpg,a-m.jpg" gives "a-m.jpg"; if none matches, the
            // whole string is loaded as it is.
            String[] thumbnails = thumbnail.split(",");
            for (String t : thumbnails) {
                if (t.contains("-m")) {
                    thumbnail = t;
                    break;
                }
            }
        }
        // The placeholder shows while the image loads. Loading into the same ImageView replaces
        // any earlier Picasso request on it, which matters on reused rows.
        ServiceUtils.getPicasso(getContext()).load(thumbnail).placeholder(R.drawable.placeholder).into(mThubnailView);
    }

    /**
     * Shared by the thumbnail and its wrapper. It asks for confirmation before deleting, and
     * returning true consumes the long press so no click follows it.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CustomerDialogFragment.showDialog((FragmentActivity) getContext(), "删除后不能恢复" , "取消", "确认", new CustomerDialogFragment.OnButtonPressedListener() {
                @Override
                public void onButton1Pressed() {
                }

                @Override
                public void onButton2Pressed() {
                    // Each type logs its own delete event, 16, 17 or 18, before the fragment
                    // deletes the download by id.
                    if ("book".equals(mDownloadItem.type)) {
                        Utils.pushEvent(getContext(), 16);
                    } else if ("magazine".equals(mDownloadItem.type)) {
                        Utils.pushEvent(getContext(), 17);
                    }else if ("video".equals(mDownloadItem.type)) {
                        Utils.pushEvent(getContext(), 18);
                    }
                    mShelfFragment.deleteDownload(mDownloadItem.downloadId);
                }
            });
            return true;
        }
    };
    /**
     * ButterKnife binds this to the checkbox. It reports the item's id, file path and MIME type
     * with the new state, so the fragment can keep the selection.
     */
    @OnCheckedChanged(R.id.checkbox_shelf)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mShelfFragment != null) {
            long downloadId = mDownloadItem.downloadId;
            String path = mDownloadItem.fileName;
            String mimetype = mDownloadItem.mimeType;
            mShelfFragment.onDownloadSelectionChanged(downloadId, isChecked, path, mimetype);
            // Unchecking one row while select-all is on tells ShelfManagerActivity to leave the
            // select-all state; the instanceof check skips this in any other host.
            if (mIsCheckedAll && !isChecked && getContext() instanceof ShelfManagerActivity) {
                ShelfManagerActivity shelfManagerActivity = (ShelfManagerActivity) getContext();
                shelfManagerActivity.cancelAllStatus();
            }
        }
    }
}
