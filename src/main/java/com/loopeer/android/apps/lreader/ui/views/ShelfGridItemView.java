/*
 * Grid cell for one shelf item (book, magazine or video) that renders a DownloadItem and routes
 * taps to the owning ShelfFragment. Callers set the item with setData and the fragment with
 * setShelfFragment, then call updateViews. updateViews records the editing and select-all flags
 * and runs the helpers in turn: the video play badge, the thumbnail, the title and borrow time,
 * and finally the download status view with its click handlers. The item's type string and status
 * decide which overlay, icons and listeners appear, and each helper that needs expiry data parses
 * the JSON in customerData again. Taps use the editing flag and mDownloadItem as they are at click
 * time, but use the status, path and expiry values captured at the last updateViews.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.loopeer.android.apps.lreader.utilities.Utilities;

public class ShelfGridItemView extends LinearLayout {
    @InjectView(R.id.wrapper_shelf_progress) View mWrapperProgress;
    @InjectView(R.id.image_shelf_thumbnail) ImageView mThubnailView;
    @InjectView(R.id.view_shelf_overlay) View mOverlay;
    @InjectView(R.id.text_shelf_title) TextView mTitleTextView;
    @InjectView(R.id.text_shelf_borrow_time) TextView mBorrowTimeTextView;

    @InjectView(R.id.download_progress_wheel) ProgressWheel mProgressWheelUnfinished;
    @InjectView(R.id.image_shelf_action_unfinished) ImageView mActionUnfinished;

    @InjectView(R.id.checkbox_shelf) CheckBox mCheckbox;
    @InjectView(R.id.image_shelf_indicator) ImageView mStatusIcon;
    @InjectView(R.id.text_shelf_grid_progress) TextView mReadProgress;
    @InjectView(R.id.video_start_grid) ImageView mStartVideo;
    /**
     * Set by setData. updateViews skips all rendering while it is null.
     */
    private DownloadItem mDownloadItem;
    /**
     * Owner that answers selection queries and performs the download, open and delete actions. The
     * status handlers, the thumbnail load and the checkbox reports are all skipped while it is
     * null.
     */
    private ShelfFragment mShelfFragment;
    /**
     * Read by MyOnClickListener when tapped, so taps are ignored in edit mode even on listeners
     * installed earlier.
     */
    private boolean mIsEditing;
    /**
     * Select-all flag from the last updateViews, read by onCheckedChanged.
     */
    private boolean mIsCheckedAll=false;

    public ShelfGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShelfGridItemView(Context context) {
        this(context, null);
    }

    public ShelfGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection waits until inflation finishes, because only then do the child ids exist.
        ButterKnife.inject(this);
    }

    /**
     * Stores the item only; nothing is drawn until updateViews runs.
     */
    public void setData(DownloadItem downloadItem) {
        mDownloadItem = downloadItem;
    }

    public void setShelfFragment(ShelfFragment shelfFragment) {
        mShelfFragment = shelfFragment;
    }

    /**
     * Renders the cell from the current item. In edit mode the checkbox shows, checked when
     * select-all is on or when the fragment already holds this download id. setChecked notifies
     * the OnCheckedChanged handler whenever the state changes, so binding can also report the
     * selection back to the fragment. Outside edit mode the checkbox is hidden but keeps its
     * checked state.
     */
    public void updateViews(boolean isEditing, boolean isCheckedAll) {
        mIsEditing = isEditing;
        this.mIsCheckedAll=isCheckedAll;
        if (mDownloadItem != null) {

            if(mIsEditing) {
                UiUtilities.setVisibilitySafe(mCheckbox,VISIBLE);
                if (mShelfFragment != null) {
                    mCheckbox.setChecked(isCheckedAll || mShelfFragment.isDownloadSelected(mDownloadItem.downloadId));
                }
            }else{
                UiUtilities.setVisibilitySafe(mCheckbox,GONE);
            }

            final String type = mDownloadItem.type;

            updateViewIfVideo(type);
            updateThubnails(type);
            updateOthers(type);


            updateStatusView(type);

            // The context must be an Activity here, or the cast throws.
            SkinUtils.updateThemes((Activity) getContext(), this);

        }


    }

    /**
     * Only the exact type "video" shows the play badge; null and every other type hide it.
     */
    private void updateViewIfVideo(String type) {
        if ("video".equals(type)) {
            mStartVideo.setVisibility(View.VISIBLE);
        } else {
            mStartVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the download overlay and the read-progress view from the item's status and
     * type, and installs the matching click and long-click handlers. Without a fragment nothing
     * happens, so listeners from an earlier binding stay in place.
     */
    private void updateStatusView(String type) {
        if (mShelfFragment == null)
            return;
        final int status = mDownloadItem.status;

        // Non-video items whose status is not STATUS_SUCCESSFUL show the progress overlay and act
        // on their download. Everything else takes the else branch, which shows read progress and
        // opens the item on click.
        if (status != DownloadManager.STATUS_SUCCESSFUL && !"video".equals(type)) {
            // Listeners of an earlier binding of this recycled cell go first; only status 32 sets
            // the cell's own again below.
            setOnClickListener(null);
            mThubnailView.setOnClickListener(null);
            // status is captured at bind time, so a tap acts on the status that was drawn until
            // updateViews runs again. STATUS_FAILED and status 32 both restart the download; any
            // other status does nothing.
            mWrapperProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            mShelfFragment.pauseDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            mShelfFragment.resumeDownload(mDownloadItem.downloadId,
                                mDownloadItem.mReason);
                            break;
                        case DownloadManager.STATUS_FAILED:
                        case 32:
                            mShelfFragment.restartDownload(mDownloadItem.downloadId);
                            break;
                    }
                }
            });
            // A long press on the overlay offers deletion, as the thumbnail does for items shown
            // through the else branch.
            mWrapperProgress.setOnLongClickListener(onLongClickListener);
            UiUtilities.setVisibilitySafe(mReadProgress, GONE);
            UiUtilities.setVisibilitySafe(mWrapperProgress, VISIBLE);
                UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, VISIBLE);
            UiUtilities.setVisibilitySafe(mOverlay, VISIBLE);
            UiUtilities.setVisibilitySafe(mActionUnfinished, VISIBLE);
            long currentBytes = mDownloadItem.currentBytes;
            long totalBytes = mDownloadItem.totalBytes;
            // Scales the bytes to the wheel's 0..360 range; for example, 500 of 2000 bytes gives
            // 360 × 500 / 2000 = 90.
            int progress = getProgressValue(360, totalBytes, currentBytes);
            mProgressWheelUnfinished.setProgress(progress);

            // With no progress yet, for example 0 bytes received, the unfinished icon shows over
            // the thumbnail.
            if(progress<=0) {
                UiUtilities.setVisibilitySafe(mStatusIcon, VISIBLE);
                mStatusIcon.setImageResource(R.drawable.ic_l_shelf_grid_unfinished_white);
            }else{
                UiUtilities.setVisibilitySafe(mStatusIcon, GONE);
            }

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
                // Status 32 hides the wheel and the action icon but leaves the overlay and the
                // status icon; the whole cell then restarts the download when tapped.
                case 32:
                    UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, GONE);
                    UiUtilities.setVisibilitySafe(mActionUnfinished, GONE);
                    break;
            }

            if(status == 32){
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShelfFragment.restartDownload(mDownloadItem.downloadId);
                        }
                });
            }

            } else {

            // A positive read position hides the icon. An item never opened (mCurrent 0 or less)
            // gets the new badge.
            if (mDownloadItem.mCurrent > 0) {
                UiUtilities.setVisibilitySafe(mStatusIcon, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(mStatusIcon, View.VISIBLE);
                mStatusIcon.setImageResource(R.drawable.ic_l_shelf_grid_new_white);
            }

            if("video".equals(type)){
                UiUtilities.setVisibilitySafe(mReadProgress, GONE);
            }else {
                int progess = 0;
                if (mDownloadItem.mTotal == 0) {
                    progess = 0;
                } else {
                    // Integer percentage, truncated: 37 of 120 gives 3700 / 120 = 30, shown as
                    // "30%". A zero total or a result of 0% hides the label.
                    progess = mDownloadItem.mCurrent * 100 / mDownloadItem.mTotal;
                }

                if (progess > 0) {
                    UiUtilities.setVisibilitySafe(mReadProgress, View.VISIBLE);
                    mReadProgress.setText(progess + "%");
                } else {
                    UiUtilities.setVisibilitySafe(mReadProgress, View.GONE);
                }
            }

                // Hides every download widget that an earlier binding of an unfinished item may
                // have shown in this cell.
                UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, View.GONE);
                UiUtilities.setVisibilitySafe(mOverlay, View.GONE);
                UiUtilities.setVisibilitySafe(mActionUnfinished, View.GONE);
                UiUtilities.setVisibilitySafe(mWrapperProgress, View.GONE);


            String customerData = mDownloadItem.customerData;
            Gson gson = new Gson();

            String expiredMessage = null;
            boolean outofdate = false;
            // The item counts as expired only when the parsed limit is positive and
            // Utilities.expiredDay reports the borrow period over, so a limit of 0 never expires.
            // The positivity check uses the JSON value, while the date check uses mExpiredDay from
            // the item.
            if ("book".equals(type)) {
                BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
                outofdate = bookDownload.bookInfo.expiredDay>0;
                if(outofdate){
                    outofdate= Utilities.expiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
                    expiredMessage = bookDownload.bookInfo.expiredMessage;
                    // Falls back to built-in text when the parsed message is empty; the magazine
                    // and video branches do the same with their own text.
                    if(TextUtils.isEmpty(expiredMessage)) expiredMessage = "该图书已过期，请重新扫描续借";
                }

            } else if ("magazine".equals(type)) {
                MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
                outofdate = magazineDownload.magazine.expiredDay>0;

                if(outofdate){
                    outofdate= Utilities.expiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
                    expiredMessage = magazineDownload.magazine.expiredMessage;
                    if(TextUtils.isEmpty(expiredMessage)) expiredMessage = "该杂志已过期，请重新扫描续借";
                }

            } else if ("video".equals(type)) {
                // Videos take their limit from videoInfo.Config.LimitDays rather than from an
                // expiredDay field.
                VideoDownload magazineDownload = gson.fromJson(customerData, VideoDownload.class);
                outofdate = magazineDownload.videoInfo.Config.LimitDays>0;

                if(outofdate){
                    outofdate= Utilities.expiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
                    expiredMessage = magazineDownload.videoInfo.expiredMessage;
                    if(TextUtils.isEmpty(expiredMessage)) expiredMessage = "该音频已过期，请重新扫描续借";
                }
            }

            // STATUS_SUCCESSFUL opens the local file name; other statuses pass mVideourl.
            final String openPath;
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                openPath = mDownloadItem.fileName;
            } else {
                openPath = mDownloadItem.mVideourl;
            }
            // open type: 1 = book, 2 = magazine, 0 = video
            int openType;
            // Any type other than book, unknown ones included, starts at 2 before the video check
            // below overrides it.
            if ("book".equals(mDownloadItem.type)) {
                openType = 1;
            } else {
                openType = 2;
            }
            if("video".equals(type)){
                openType = 0;

            }

            final boolean expired = outofdate;
            // The row and the thumbnail get separate listeners built from the same bound values.
            // The last argument is true only for DownloadManager.STATUS_SUCCESSFUL, whose value is
            // 8.
            setOnClickListener(new MyOnClickListener(expired, expiredMessage, openPath, openType, status == 8));
            mThubnailView.setOnClickListener(new MyOnClickListener(expired, expiredMessage, openPath, openType, status == 8));

            mThubnailView.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Maps current/total onto 0..max. With a positive total the result is max × current / total,
     * computed in long after max is widened and truncated toward zero: 360 × 1500 / 2000 = 270.
     * With a total of 0 or below, any positive current returns max (total 0 with 10 bytes received
     * gives 360); otherwise the result is 0.
     */
    private int getProgressValue(int max, long total, long current) {
        int min = 0;
        if (total <= 0) {
            if (current > 0) {
                if (current > total)
                    return max;
            }
            return min;
        }
        return (int) (max * current / total);
    }

    /**
     * Sets the title and the borrow-time line from the parsed customerData. A limit of 0 means the
     * item never expires and uses borrow_time_remaining2. Otherwise a positive day count from
     * TimeDateUtils.getExpiredDay uses borrow_time_remaining, and 0 or less shows borrow_time_out
     * in red. An unknown type leaves the title empty, and with canReadForever false and remaining
     * 0 it falls to the borrow_time_out case.
     */
    private void updateOthers(String type) {

        String customerData = mDownloadItem.customerData;
        Gson gson = new Gson();
        String bookName = "";

        boolean canReadForever = false;
        int remaining = 0;
        if ("book".equals(type)) {
            BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
            canReadForever = bookDownload.bookInfo.expiredDay == 0;
            remaining = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, bookDownload.bookInfo.expiredDay);
            bookName = bookDownload.bookInfo.bookName;

        } else if ("magazine".equals(type)) {
            MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
            canReadForever = magazineDownload.magazine.expiredDay == 0;
            remaining = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, magazineDownload.magazine.expiredDay);
            bookName = magazineDownload.magazine.magazineName;

        } else if ("video".equals(type)) {
            VideoDownload magazineDownload = gson.fromJson(customerData, VideoDownload.class);
            canReadForever = magazineDownload.videoInfo.Config.LimitDays == 0;
            remaining = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, magazineDownload.videoInfo.Config.LimitDays);
            bookName = magazineDownload.videoInfo.videoName;
        }
        if (canReadForever) {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_remaining2, remaining));
        } else if (remaining > 0) {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_remaining, remaining));
        } else {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_f44336));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_out));
        }
        mTitleTextView.setText(bookName);
    }

    /**
     * Loads the cover only when a fragment is present, resized to the fragment's grid thumbnail
     * width and height.
     */
    private void updateThubnails(String type) {
        if (mShelfFragment != null) {
            String thumbnail = mDownloadItem.thumbnail;
            if ("magazine".equals(type)) {
                // Magazine thumbnails are a comma-separated list, and the first entry containing
                // "-m" wins: "a.jpg,a-m.jpg" gives "a-m.jpg". If no entry matches, the whole
                // original string is loaded.
                String[] thumbnails = thumbnail.split(",");
                for (String t : thumbnails) {
                    if (t.contains("-m")) {
                        thumbnail = t;
                        break;
                    }
                }
                }
                ServiceUtils.getPicasso(getContext())
                        .load(thumbnail)
                        .placeholder(R.drawable.placeholder)
                    .resize(mShelfFragment.getGridThumbnailWidth(), mShelfFragment.getGridThumnnailHeight())
                        .into(mThubnailView);
            }
        }

    /**
     * Reports each check change to the fragment with the id, file name and MIME type, including
     * changes caused by setChecked during binding.
     */
    @OnCheckedChanged(R.id.checkbox_shelf)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mShelfFragment != null) {
            long downloadId = mDownloadItem.downloadId;
            String fileName = mDownloadItem.fileName;
            String mimeType = mDownloadItem.mimeType;
            mShelfFragment.onDownloadSelectionChanged(downloadId, isChecked, fileName, mimeType);
            // Unchecking one item while select-all is on tells a ShelfManagerActivity host to
            // cancel its all-selected state; other hosts are not told.
            if(mIsCheckedAll && !isChecked){
                if(getContext() instanceof ShelfManagerActivity )
                    ((ShelfManagerActivity) getContext()).cancelAllStatus();
            }
        }
    }


    /**
     * Shared by the overlay and the thumbnail. It confirms deletion in a dialog, and only the
     * second button pushes a type-specific event code and deletes the download. The context must
     * be a FragmentActivity. Returning true consumes the long press, so no click follows it.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            CustomerDialogFragment.showDialog((FragmentActivity) getContext(), "删除后不能恢复", "取消", "确认", new CustomerDialogFragment.OnButtonPressedListener() {
                @Override
                public void onButton1Pressed() {

                }

                @Override
                public void onButton2Pressed() {

                    if ("book".equals(mDownloadItem.type)) {
                        Utils.pushEvent(getContext(), 16);
                    } else if ("magazine".equals(mDownloadItem.type)) {
                        Utils.pushEvent(getContext(), 17);
                    } else if ("video".equals(mDownloadItem.type)) {
                        Utils.pushEvent(getContext(), 18);
                    }
                    mShelfFragment.deleteDownload(mDownloadItem.downloadId);

                }
            });
            return true;
        }
    };

    /**
     * Captures the expiry flag, message, path and open type at bind time, but reads mIsEditing and
     * mDownloadItem when tapped. Every tap in edit mode is ignored, and an expired item shows its
     * message. Type 0 opens the video player with the item's request uri, domain and resource id.
     * Other types go to the fragment's openBook with the decryption flag. Each open pushes an
     * event code for its type.
     */
    private class MyOnClickListener  implements OnClickListener {
        private boolean expired;
        private String expiredMessage;
        private String path;
        private int type;
        private boolean isvddl;
        private MyOnClickListener(boolean expired, String expiredMessage, String path, int type,boolean isvddl) {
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
                    if (type == 0) {
                        NavUtil.startVideoActivity(mShelfFragment.getActivity(), mDownloadItem.mRequestUri, mDownloadItem.mDoMain, mDownloadItem.mVideoResourceId);
                        Utils.pushEvent(mShelfFragment.getActivity(), 9);
                    } else {
                        mShelfFragment.openBook(mDownloadItem.downloadId, path, type,
                            mDownloadItem.mIsDecryption);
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
}
