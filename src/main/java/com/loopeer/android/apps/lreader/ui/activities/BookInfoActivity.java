/*
 * Shows the details of one book fetched from the server and drives a single action button through
 * borrowing, downloading, reading and renewal. On each resume until a load succeeds,
 * getBookDownload requests the book from the URL passed in the Intent. The response fills
 * mBookDownload, updateViews renders it, and the book's guid restarts a cursor loader over the
 * local download records. The loader's result sets the button state in updateBtnState and stores
 * downloadId and path, which onBtnPressed later uses to open the reader, renew, or start a
 * download that restarts the loader again. Codes scanned from the title bar's right icon are
 * routed to the matching info screen.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopeer.android.apps.lreader.GsonRequest;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Book;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import java.net.URLEncoder;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

/**
 * 书籍详情
 */

public class BookInfoActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    /**
     * The layout's resource id doubles as the loader id, so the same value is used for restart and
     * destroy.
     */
    private static final int LOADER_ID = R.layout.activity_bookinfo;
    /**
     * Bundle key that carries the book guid from restartLoader to onCreateLoader.
     */
    private static final String RESOURCE_ID = "resource_id";
    @InjectView(R.id.text_bookinfo_name) TextView mBookName; // 书名
    @InjectView(R.id.text_bookinfo_note_desc) TextView mBookNoteDesc;
    @InjectView(R.id.text_bookinfo_note) TextView mBookNote;
    @InjectView(R.id.text_bookinfo_subtitle) TextView mBookSubtitle;
    @InjectView(R.id.image_bookinfo_thumb) ImageView mBookCover;
    @InjectView(R.id.view_animator) BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.btn_bookinfo) InfoButtonView mInfoBtn;
    @InjectView(R.id.titlebar) LTitlebarView mTitlebar;
    @InjectView(android.R.id.empty) TextView mEmptyText;

    //当前book对象
    private BookDownload mBookDownload;
    /**
     * Id and local file path of the download row, copied from the cursor in updateBtnState and
     * used by onBtnPressed to open the reader or renew. They stay 0 and null until a row has been
     * read.
     */
    private long downloadId;
    private String path;

    /**
     * Set only after a successful response that has book info. While it is false, onResume
     * requests the book again, so a failed load is retried each time the screen returns.
     */
    private boolean mLoadedSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.inject, which looks up the fields' ids in
        // this layout.
        setContentView(R.layout.activity_bookinfo);
        ButterKnife.inject(this);
        mTitlebar.setOnTitlebarIconClickListener(this);

    }

    @OnClick(R.id.btn_bookinfo)
    public void onBtnPressed() {
        // Nothing happens before the book has loaded. The checks run in the order renewal, read,
        // then borrow or failed, so the first state the button reports wins.
        if (mBookDownload != null) {
            if (mInfoBtn.isRenewal()) {
                DialogUtil.renewalDialog(this, downloadId, mBookDownload);
            } else if (mInfoBtn.isRead()) {
                // Opens the downloaded file using the id and path from the last cursor read,
                // passing whether it must be decrypted.
                FBReaderUtil.startReader(this, downloadId, path, 1, mInfoBtn.isDecryption(), null);
                Utils.pushEvent(BookInfoActivity.this, 37);

            } else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) {
                // The book's fileSize is checked against free storage before a new download
                // starts; when it does not fit, only a toast is shown.
                if (!DownloadUtil.checkStorgeSize(this, mBookDownload.bookInfo.fileSize)) {
                    Toast.makeText(this, R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                } else {
                    DownloadUtil.downloadBook(this, mBookDownload, new DownloadUtil.OnDownloadStart() {
                        @Override
                        public void onDownloadStart() {
                            // Restarting the loader re-queries the download records so the button
                            // picks up the new download's state.
                            restartLoader(mBookDownload.bookInfo.guid);
                        }
                    });
                    Utils.pushEvent(BookInfoActivity.this, 36);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLoadedSuccess) {
            getBookDownload();
        }
    }

    /**
     * Both extras are required; getBookDownload does nothing when either one is empty.
     */
    private String getApiUrl() {
        return getIntent().getStringExtra("l.apiUrl");
    }

    private String getDomain() {
        return getIntent().getStringExtra("l.domain");
    }

    /**
     * Renders the loaded book. With no bookInfo it switches to the empty view and clears
     * mLoadedSuccess; with no mBookDownload it leaves the screen as it is.
     */
    private void updateViews() {
        if (mBookDownload != null) {
            Book mBook = mBookDownload.bookInfo;
            if (mBook != null) {
                mBookName.setText(mBook.bookName);
                if (TextUtils.isEmpty(mBook.note)) {
                    mBookNoteDesc.setVisibility(View.GONE);
                    mBookNote.setVisibility(View.GONE);
                } else {
                    mBookNoteDesc.setVisibility(View.VISIBLE);
                    mBookNote.setVisibility(View.VISIBLE);
                    // Eight non-breaking spaces indent the first line, since Html.fromHtml
                    // collapses ordinary leading spaces.
                    String note = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + mBook.note;
                    mBookNote.setText(Html.fromHtml(note));
                }

                // Each field that is present adds one labelled line, and every line after the
                // author starts with a newline, so when author is empty the text begins with a
                // line break. If nothing is present, the subtitle is hidden.
                StringBuilder sb = new StringBuilder("");
                if (!TextUtils.isEmpty(mBook.author)) {
                    sb.append("作者：" + mBook.author);
                }
                if (!TextUtils.isEmpty(mBook.category)) {
                    sb.append("\n类别：" + mBook.category);
                }
                if (!TextUtils.isEmpty(mBook.publishName)) {
                    sb.append("\n出版社信息：" + mBook.publishName);
                }
                if (!TextUtils.isEmpty(mBookDownload.unitName)) {
                    sb.append("\n来自：" + mBookDownload.unitName);
                }
                if (mBookDownload.bookInfo.fileSize > 0) {
                    // fileSize is multiplied by 1024 before formatting, so a value of 2048 is
                    // passed as 2097152.
                    sb.append("\n文件大小：" + Utilities.formatFileSize(this, mBookDownload.bookInfo.fileSize * 1024));
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    mBookSubtitle.setVisibility(View.VISIBLE);
                    mBookSubtitle.setText(sb.toString());
                } else {
                    mBookSubtitle.setVisibility(View.GONE);
                }
                // The placeholder shows until Picasso has loaded the cover URL into the image
                // view.
                ServiceUtils.getPicasso(this).load(mBook.bookCover)
                        .placeholder(R.drawable.placeholder)
                        .into(mBookCover);
            } else {
                mLoadedSuccess = false;
                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
            }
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
        // Drops the download-records loader together with the screen.
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    // cursor loader callback
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS
            = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // args is the Bundle built in restartLoader, holding the book guid under RESOURCE_ID.
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(BookInfoActivity.this, "book", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Any row means this book already has a download record; no row means it can still be
            // borrowed.
            if (data.getCount() > 0) {
                updateBtnState(data);
            } else {
                mInfoBtn.setIsBorrow(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private void restartLoader(String resourceId) {
        // No new query starts once the activity is finishing, so a late download callback does not
        // start one after the user has left.
        if (!isFinishing()) {
            final LoaderManager lm = getLoaderManager();
            final Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            // restartLoader discards the previous loader for LOADER_ID and its cursor, then starts
            // a new query with the given guid.
            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    // columns are read by their ShelfListAdapter.COLUMN_* index in the download cursor; the
    // borrow date (25) and expired day (23) by their position
    private void updateBtnState(Cursor data) {
        int status;
        boolean mIsDecryption;
        // Only the first row is used. moveToNext moves from before the first row onto it, and
        // false means there is no row, which leaves the button unchanged.
        if (data.moveToNext()) {
            int encrypted = data.getInt(ShelfListAdapter.COLUMN_DECRYPTION);
            if (encrypted == 1) {
                mIsDecryption = true;
            } else {
                mIsDecryption = false;
            }
            mInfoBtn.setIsDecryption(mIsDecryption);

            downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
            path = data.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
            long borrowDate = data.getLong(25);
            int expiredDay = data.getInt(23);
            status = data.getInt(ShelfListAdapter.COLUMN_STATUS);
            long totalBytes = data.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
            long currentBytes = data.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            // Scales the byte counts to a 0..100 progress value.
            int progress = getProgressValue(100, totalBytes, currentBytes);
            // Pending, running and paused downloads all show progress. A finished download is
            // readable unless its borrow period has run out, in which case it must be renewed. A
            // failed one can be downloaded again, with a toast when storage is short. Any other
            // status leaves the button as it is.
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                    mInfoBtn.setDownloading(progress);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (Utilities.expiredDay(borrowDate, expiredDay)) {
                        mInfoBtn.setIsRenewal(true);
                    } else {
                        mInfoBtn.setIsRead(true);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    mInfoBtn.setIsFailed(true);
                    if (!DownloadUtil.checkStorgeSize(this, mBookDownload.bookInfo.fileSize)) {
                        Toast.makeText(this, R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }

    }

    /**
     * Returns the integer percentage of current over total, computed in long before the cast:
     * total 200 and current 50 give 100*50/200 = 25. When total is zero or below, any positive
     * current returns maxProgress, because current is then greater than total; a current of zero
     * or below returns 0.
     */
    private int getProgressValue(int maxProgress, long total, long current) {
        if (total <= 0) {
            if (current > 0) {
                return current > total ? maxProgress : 0;
            } else {
                return 0;
            }
        } else {
            return (int) (maxProgress * current / total);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the scan result started from the right title-bar icon.
        if (resultCode == Activity.RESULT_OK && requestCode == NavUtil.REQUEST_CODE) {
            try {
                String qrCode = data.getStringExtra("qr_text");
                if (!TextUtils.isEmpty(qrCode)) {
                    Uri uri = Uri.parse(qrCode);
                    String host = uri.getHost();
                    // The domain is the host text before its first dot, so host "abc.xyz" gives
                    // "abc". A null host, or one without a dot, throws here, and the catch below
                    // ignores that scan.
                    String domain = host.substring(0, host.indexOf("."));
                    String scheme = uri.getScheme();
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                        // Routes by content. "duoting" opens the video screen; otherwise b=2 or a
                        // book download path opens book info, b=1 or a magazine path opens
                        // magazine info, and anything else is ignored.
                        if (qrCode.contains("duoting")) {
                            NavUtil.startVideoActivity(this, qrCode, domain);
                        } else {
                            String queryb = uri.getQueryParameter("b");
                            if ("2".equals(queryb) || qrCode.contains("GetBookDownload") || qrCode.contains("surl/b.ashx")) {
                                NavUtil.startBookinfoActivity(this, qrCode, domain);
                            } else if ("1".equals(queryb) || qrCode.contains("GetMagazineDownload") || qrCode.contains("surl/m.ashx")) {
                                NavUtil.startMagazineinfoActivity(this, qrCode, domain);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getBookDownload() {
        if (!TextUtils.isEmpty(getDomain()) && !TextUtils.isEmpty(getApiUrl())) {
            // Appends the URL-encoded client code, this client's book download count for the
            // domain, and the device id as query parameters to the given API URL.
            StringBuilder sb = new StringBuilder(getApiUrl());
            sb.append("&DragonClientCode=").append(URLEncoder.encode("YOUR_DRAGON_CLIENT_CODE"));
            sb.append("&clientcount=").append(DownloadUtil.getDownloadCount("book", getDomain()));
            sb.append("&clientid=").append(LReaderApplication.getAppInfo().deviceId);
            GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, sb.toString(),
                    new Response.Listener<LTransform>() {
                        @Override
                        public void onResponse(LTransform response) {
                            // Responses that are not a BookDownload are ignored, and the current
                            // view stays as it is.
                            if (response instanceof BookDownload) {
                                BookDownload bookDownload = (BookDownload) response;
                                if (bookDownload.isSuccessed()) {
                                    mBookDownload = bookDownload;
                                    if (null != mBookDownload.bookInfo) {
                                        // Starts the local download lookup for this book before
                                        // rendering, so the button state follows once the cursor
                                        // arrives.
                                        restartLoader(mBookDownload.bookInfo.guid);
                                    }
                                    updateViews();
                                    if (null != mBookDownload.bookInfo) {
                                        mBetterViewAnimator.setDisplayedChildId(R.id.scrollview_content);
                                        mLoadedSuccess = true;
                                    }
                                } else {
                                    // A refusal from the server shows its message on the empty
                                    // view. mLoadedSuccess stays false, so the next resume
                                    // retries.
                                    mLoadedSuccess = false;
                                    mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                    mEmptyText.setText(bookDownload.message);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or parse errors show the empty view without setting a message.
                    mLoadedSuccess = false;
                    mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                }
            }, BookDownload.class);

            // Volley runs the request off the main thread and calls both listeners back on the
            // main thread.
            LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
        }

    }
}
