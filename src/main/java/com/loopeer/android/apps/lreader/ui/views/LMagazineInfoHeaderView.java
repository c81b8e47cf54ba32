/*
 * A magazine detail header that shows the name, a multi-line subtitle and a cover image, plus one
 * action button whose state is derived from a download-record cursor. The caller sets the
 * MagazineDownload, calls layoutView to fill in the text and the cover, and feeds a cursor to
 * updateBtnState. That method stores the downloadId and path that a later button press uses.
 * onBtnPressed acts on the button's current state: it renews, opens the reader, or starts a
 * download after a storage check. The optional fragment only has its loader restarted once a
 * download begins.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.Magazine;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class LMagazineInfoHeaderView extends LinearLayout {

    @InjectView(R.id.image_bookinfo_thumb)
    ImageView mBookCover;
    @InjectView(R.id.text_bookinfo_name)
    TextView mBookName;
    @InjectView(R.id.text_bookinfo_subtitle)
    TextView mBookSubtitle;
    @InjectView(R.id.btn_bookinfo)
    InfoButtonView mInfoBtn;
    /**
     * This must be set before any press has an effect. updateBtnState's failed branch also
     * dereferences it.
     */
    private MagazineDownload mMagazineDownload;
    /**
     * Holds the values from the last row read by updateBtnState; these are 0 and null until a row
     * has been read.
     */
    private long downloadId;
    private String path;

    private MagazineInfoFragment magazineInfoFragment;

    public LMagazineInfoHeaderView(Context context) {
        this(context, null);
    }

    public void setMagazineFragment(MagazineInfoFragment magazineInfoFragment) {
        this.magazineInfoFragment = magazineInfoFragment;
    }

    public LMagazineInfoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LMagazineInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.l_magazine_header, this);
        // Injection runs after inflation so the annotated views exist, and it also wires
        // onBtnPressed to the button.
        ButterKnife.inject(this);
    }

    public void setMagazineDownload(MagazineDownload magazineDownload) {
        this.mMagazineDownload = magazineDownload;
    }

    @OnClick(R.id.btn_bookinfo)
    public void onBtnPressed() {
        if (mMagazineDownload != null) {
            // The states are checked in order, renewal first, so renewal wins if several flags
            // happen to be set.
            if (mInfoBtn.isRenewal()) {
                //续借
                DialogUtil.renewalDialog((FragmentActivity) getContext(), downloadId, mMagazineDownload);
            } else if (mInfoBtn.isRead()) {
                //阅读
                FBReaderUtil.startReader(getContext(), downloadId, path, 2, mInfoBtn.isDecryption(), null);
                Utils.pushEvent(getContext(), 37);
            } else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) {
                // When storage is short, a toast is shown and the method returns, so no download
                // starts and no event is sent.
                if(!DownloadUtil.checkStorgeSize(getContext(), mMagazineDownload.magazine.fileSize)) {
                    Toast.makeText(getContext(), R.string.unable_to_create_directory2, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                //借阅
                DownloadUtil.downloadMagazine((FragmentActivity) getContext(), mMagazineDownload, new DownloadUtil.OnDownloadStart() {
                    @Override
                    public void onDownloadStart() {
                        // The callback restarts the fragment's loader for this magazine's guid;
                        // MagazineInfoActivity sets no fragment, its loader already follows the guid.
                        if (magazineInfoFragment != null)
                        magazineInfoFragment.restartLoader(mMagazineDownload.magazine.getGuid());
                    }
                });
                // Sent right after the download request, without waiting for onDownloadStart.
                Utils.pushEvent(getContext(), 36);
            }

        }
    }

    /**
     * Reads only the cursor's next row. An empty cursor, or one already past its last row, puts
     * the button in borrow state. Columns are read by their ShelfListAdapter.COLUMN_* index (id,
     * path, status, total bytes, current bytes, decryption), except 23 expiry days and 25 borrow
     * date, read by position.
     */
    public void updateBtnState(Cursor data) {
        if(data.moveToNext()){
            // Only the value 1 means decryption; any other stored value is treated as false.
            boolean mIsDecryption = data.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1 ? true : false;
            mInfoBtn.setIsDecryption(mIsDecryption);
            this.downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
            this.path = data.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
            long borrowDate = data.getLong(25);
            int expiredDay = data.getInt(23);
            int status = data.getInt(ShelfListAdapter.COLUMN_STATUS);
            long totalByte = data.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
            long currentByte = data.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            // For example, total 2000 and current 500 gives 100 * 500 / 2000 = 25.
            int progress = getProgressValue(100, totalByte, currentByte);
            // Pending, running and paused all show progress. Any status not listed leaves the
            // button as it was.
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PENDING:
                    mInfoBtn.setDownloading(progress);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    mInfoBtn.setDownloading(progress);
                    break;
                case DownloadManager.STATUS_FAILED:
                    mInfoBtn.setIsFailed(true);
                    if(!DownloadUtil.checkStorgeSize(getContext(), mMagazineDownload.magazine.fileSize)) {
                        Toast.makeText(getContext(), R.string.unable_to_create_directory2, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Utilities.expiredDay compares the borrow date with the allowed days; an
                    // expired loan offers renewal instead of reading.
                    if (Utilities.expiredDay(borrowDate, expiredDay)) {
                        mInfoBtn.setIsRenewal(true);
                    } else {
                        mInfoBtn.setIsRead(true);
                    }
                    break;
                default:
                    break;
            }

        } else {
            mInfoBtn.setIsBorrow(true);
        }
    }

    /**
     * Scales current to 0..max using long arithmetic. With an unknown total (<= 0), it returns
     * max if any bytes arrived and 0 otherwise. It is not clamped when current exceeds a
     * positive total.
     */
    private int getProgressValue(int max, long total, long current) {
        if(total <= 0) {
            if(current > 0 && current > total) {
                return max;
            } else {
                return 0;
            }
        }
        // current is a long, so max * current is computed in long and cannot overflow int before
        // the division; for example, 100 * 3000000000 / 6000000000 gives 50.
        return (int) (max * current / total);
    }

    public void layoutView() {
        // Nothing is drawn unless both the download and its magazine are present.
        if (mMagazineDownload != null) {
            Magazine magazine = mMagazineDownload.magazine;
            if (magazine != null) {
                mBookName.setText(magazine.magazineName);
                StringBuilder sb = new StringBuilder("");
                if(!TextUtils.isEmpty(magazine.categoryName)) {
                    sb.append("分类：" + magazine.categoryName);
                }
                // The issue line is always appended, so the builder is never empty and the
                // subtitle is shown whenever a magazine exists.
                sb.append("\n期数：" + magazine.year + "年第" + magazine.issue + "期");
                if (!TextUtils.isEmpty(mMagazineDownload.unitName)) {
                    sb.append("\n来自：" + mMagazineDownload.unitName);
                }
                if(mMagazineDownload.magazine.fileSize > 0) {
                    // fileSize is multiplied by 1024 before formatting; for example, 2048 is
                    // passed as 2097152.
                    sb.append("\n文件大小：" + Utilities.formatFileSize(getContext(), mMagazineDownload.magazine.fileSize * 1024));
                }
                if(!TextUtils.isEmpty(sb.toString())) {
                    mBookSubtitle.setVisibility(View.VISIBLE);
                    mBookSubtitle.setText(sb.toString());
                } else {
                    mBookSubtitle.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(magazine.coverPicList)) {
                    // Only the first comma-separated entry containing "-m" is loaded. If no entry
                    // matches, the cover keeps whatever it showed before.
                    String[] thumbnails = magazine.coverPicList.split(",");
                    for (String t : thumbnails) {
                        if (t.contains("-m")) {
                            ServiceUtils.getPicasso(getContext()).load(t)
                                    .placeholder(R.drawable.placeholder)
                                    .into(mBookCover);
                            break;
                        }
                    }
                }
            }
        }
    }

}
