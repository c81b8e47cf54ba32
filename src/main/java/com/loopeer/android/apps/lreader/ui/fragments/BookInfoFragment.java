/*
 * Shows one book's details with an action button whose state follows the book's local download. On
 * resume, until a load has succeeded, it sends a Volley GET built from the "l.apiUrl" and
 * "l.domain" arguments. A successful BookDownload is kept in mBookDownload and rendered by
 * updateViews, and its guid keys a restart of an activity-level cursor loader over local
 * downloads. The loader result sets the InfoButtonView to borrow, downloading, failed, read or
 * renewal, and onBtnPressed acts on that state with the downloadId and path taken from the cursor.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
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

public class BookInfoFragment extends Fragment implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.image_bookinfo_thumb)
    ImageView mBookCover;
    @InjectView(R.id.text_bookinfo_name)
    TextView mBookName;
    @InjectView(R.id.text_bookinfo_subtitle)
    TextView mBookSubtitle;
    @InjectView(R.id.text_bookinfo_note)
    TextView mBookNote;
    @InjectView(R.id.text_bookinfo_note_desc)
    TextView mBookNoteDesc;
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebar;
    @InjectView(R.id.btn_bookinfo)
    InfoButtonView mInfoBtn;
    @InjectView(android.R.id.empty)
    TextView mEmptyText;

    /**
     * A layout resource id serves as the loader id, and restartLoader and onDestroy must both use
     * this same value.
     */
    private static final int LOADER_ID = R.layout.activity_bookinfo;
    /**
     * Bundle key that carries the book guid from restartLoader to onCreateLoader.
     */
    private static final String RESOURCE_ID = "resource_id";

    /**
     * Stays false until a response with book info arrives, so each onResume retries the request
     * after an error or an empty result.
     */
    private boolean mLoadedSuccess = false;
    /**
     * Set from the first cursor row in updateBtnState and read when the reader or the renewal
     * dialog opens.
     */
    private long downloadId;
    private String path;
    private BookDownload mBookDownload;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bookinfo, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitlebar.setOnTitlebarIconClickListener(this);
    }

    @OnClick(R.id.btn_bookinfo)
    public void onBtnPressed() {
        // Before the request succeeds there is no book to act on, so presses are ignored.
        if (mBookDownload == null) {
            return;
        }

        // The branches follow the state last set by updateBtnState or onLoadFinished; the
        // downloading state matches none of them, so a press then does nothing.
        if (mInfoBtn.isRenewal()) {
            DialogUtil.renewalDialog(getActivity(),downloadId,mBookDownload);
        } else if (mInfoBtn.isRead()) {
            FBReaderUtil.startReader(getActivity(),
                    downloadId,
                    path,
                    1,
                    mInfoBtn.isDecryption(),
                    null);
            Utils.pushEvent(getActivity(),37);
        } else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) {
            // The free space is checked against the book's fileSize; when it is short, only a
            // toast is shown and no download starts.
            if (!DownloadUtil.checkStorgeSize(getActivity(),mBookDownload.bookInfo.fileSize)){
                Toast.makeText(getActivity(), R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
            }else {
                DownloadUtil.downloadBook(getActivity(), mBookDownload, new DownloadUtil.OnDownloadStart() {
                    @Override
                    public void onDownloadStart() {
                        // Restarting the loader after the download begins re-queries the local
                        // row, so the button can reflect the new download.
                        restartLoader(mBookDownload.bookInfo.guid);
                    }
                });
                Utils.pushEvent(getActivity(),36);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only while no successful load is recorded, so returning to the screen does not
        // fetch data that is already shown.
        if (!mLoadedSuccess) {
            getBookDownload();
        }
    }

    private String getApiUrl() {
        // Both values come from the fragment arguments; getBookDownload sends nothing if either
        // one is empty.
        return getArguments().getString("l.apiUrl");
    }

    private String getDomain() {
        return getArguments().getString("l.domain");
    }

    private void updateViews() {
        if (mBookDownload != null) {
            Book book = mBookDownload.bookInfo;
            if (book != null) {
                mBookName.setText(book.bookName);

                // An empty note hides both the note text and its heading.
                if (TextUtils.isEmpty(book.note)) {
                    mBookNoteDesc.setVisibility(View.GONE);
                    mBookNote.setVisibility(View.GONE);
                } else {
                    mBookNoteDesc.setVisibility(View.VISIBLE);
                    mBookNote.setVisibility(View.VISIBLE);
                    // Eight non-breaking-space entities indent the first line, because plain
                    // spaces would collapse when Html.fromHtml renders the text.
                    String note = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+book.note;
                    mBookNote.setText(Html.fromHtml(note));
                }

                // A line is added only for each non-empty field among author, category, publisher,
                // source unit and file size; if none applies, the subtitle is hidden.
                StringBuilder subtitleTemp = new StringBuilder("");
                if (!TextUtils.isEmpty(book.author))
                    subtitleTemp.append("作者：" + book.author);
                if (!TextUtils.isEmpty(book.category))
                    subtitleTemp.append("\n类别：" + book.category);
                if (!TextUtils.isEmpty(book.publishName))
                    subtitleTemp.append("\n出版社信息：" + book.publishName);
                if (!TextUtils.isEmpty(mBookDownload.unitName))
                    subtitleTemp.append("\n来自：" + mBookDownload.unitName);
                // fileSize is scaled by 1024 before formatting, so a fileSize of 2048 is passed on
                // as 2097152.
                if (mBookDownload.bookInfo.fileSize > 0){
                    subtitleTemp.append("\n文件大小："+Utilities.formatFileSize(getActivity(), mBookDownload.bookInfo.fileSize * 1024));
                }

                if (!TextUtils.isEmpty(subtitleTemp.toString())) {
                    mBookSubtitle.setVisibility(View.VISIBLE);
                    mBookSubtitle.setText(subtitleTemp.toString());
                } else {
                    mBookSubtitle.setVisibility(View.GONE);
                }

                ServiceUtils.getPicasso(getActivity())
                        .load(book.bookCover)
                        .placeholder(R.drawable.placeholder)
                        .into(mBookCover);
            } else {
                // A successful response without book info falls back to the empty view and leaves
                // a retry to the next onResume.
                mLoadedSuccess = false;
                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
            }
        }
    }

    @Override
    public void OnLeftIconClick() {
        // Closing acts only inside MainActivity, where it hides that activity's
        // videoInfoFragContainer.
        if (getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).videoInfoFragContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnRightIconClick() {
        NavUtil.startScanActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is registered with the activity's LoaderManager rather than the fragment's,
        // so it has to be destroyed here explicitly.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    private void restartLoader(String resource_id) {
        // Network and download callbacks can arrive after the fragment detaches, and without an
        // activity there is no LoaderManager to use.
        if (getActivity() != null) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle bundle = new Bundle();
            bundle.putString(RESOURCE_ID, resource_id);
            // restartLoader discards any earlier query, so a new guid replaces the previous one.
            lm.restartLoader(LOADER_ID, bundle, LOADER_CALLBACKS);
        }
    }

    private void updateBtnState(Cursor cursor) {
        // Only the first row is read, because the loader is queried with a single guid.
        if (cursor.moveToNext()) {
            int decryption = cursor.getInt(ShelfListAdapter.COLUMN_DECRYPTION);
            // A value of 1 sets the decryption flag and any other value clears it; onBtnPressed
            // passes the flag to the reader.
            mInfoBtn.setIsDecryption(decryption==1?true:false);

            downloadId = cursor.getLong(ShelfListAdapter.COLUMN_ID);
            path = cursor.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
            // Columns 25 and 23 are read by raw index and handed to Utilities.expiredDay, which
            // decides between renewal and reading.
            long modified = cursor.getLong(25);
            int endDay = cursor.getInt(23);
            int status = cursor.getInt(ShelfListAdapter.COLUMN_STATUS);
            long totalBytes = cursor.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
            long curBytes = cursor.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            // Gives a percentage on a 0 to 100 scale for the downloading display.
            int progress = getProgressValue(100, totalBytes, curBytes);
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // A finished download that passes the expiredDay check offers renewal instead
                    // of reading.
                    if (Utilities.expiredDay(modified, endDay)) {
                        mInfoBtn.setIsRenewal(true);
                    } else {
                        mInfoBtn.setIsRead(true);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    mInfoBtn.setIsFailed(true);
                    // The storage check is repeated here so that a lack of space is reported as
                    // soon as the failed state loads.
                    if (!DownloadUtil.checkStorgeSize(getActivity(),mBookDownload.bookInfo.fileSize)){
                        Toast.makeText(getActivity(), R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Paused, pending and running downloads all show the same progress display.
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                    mInfoBtn.setDownloading(progress);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    mInfoBtn.setDownloading(progress);
                    break;
                default:
                    break;
            }
        }
    }

    private int getProgressValue(int max, long total, long cur) {
        // With a zero or negative total, a positive count above it reports full progress and
        // anything else reports 0; for example, total 0 and cur 10 give 100, while total 0 and cur
        // 0 give 0.
        if (total <= 0) {
            if (cur > 0 && cur > total){
                return max;
            }else {
                return 0;
            }
        }
        // The product is computed in long before dividing, so large byte counts do not overflow;
        // for example, max 100, cur 500 and total 2000 give 25.
        return (int) (max * cur / total);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // result of the QR code scan
            if (requestCode == NavUtil.REQUEST_CODE) {
                try {
                    // The scanner returns its text under "qr_text", and any exception while
                    // parsing it is caught below, which drops the scan.
                    String result = data.getStringExtra("qr_text");
                    if (!TextUtils.isEmpty(result)) {
                        Uri uri = Uri.parse(result);
                        String host = uri.getHost();
                        // The domain is the host's first label, so host "lib.example.com" gives
                        // "lib"; a host without a dot, or a null host, throws here and the catch
                        // ends the handling.
                        String domain = host.substring(0, host.indexOf("."));
                        String scheme = uri.getScheme();
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                            // Any result containing "duoting" opens the video screen, and other
                            // results are routed by the "b" parameter or by the path.
                            if (result.contains("duoting")) {
                                NavUtil.startVideoActivity(getActivity(), result, domain);
                            }else {
                                String b = uri.getQueryParameter("b");
                                // b=2 or a book-download path opens book info, b=1 or a magazine
                                // path opens magazine info, and anything else is ignored.
                                if ("2".equals(b)||result.contains("GetBookDownload")||result.contains("surl/b.ashx")){
                                    NavUtil.startBookinfoActivity(getActivity(),result,domain);
                                }else if ("1".equals(b)||result.contains("GetMagazineDownload")||result.contains("surl/m.ashx")){
                                    NavUtil.startMagazineinfoActivity(getActivity(),result,domain);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // args always carries the guid, because restartLoader is the only place that
                    // starts this loader.
                    String resource_id = args.getString(RESOURCE_ID);
                    return new DownloadCursorLoader(getActivity(), "book", resource_id);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // When there is no matching local row, borrowing is left as the action.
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

    private void getBookDownload() {
        // Nothing is sent when the domain or the API URL is missing, so the view keeps whatever
        // child it was showing.
        if (!TextUtils.isEmpty(getDomain()) && !TextUtils.isEmpty(getApiUrl())) {
            StringBuilder urlBuilder = new StringBuilder(getApiUrl());
            urlBuilder.append("&DragonClientCode=").append(URLEncoder.encode("YOUR_CLIENT_CODE"));
            // The query adds the URL-encoded client code, the local download count for this
            // domain's books and the device id.
            urlBuilder.append("&clientcount=").append(DownloadUtil.getDownloadCount("book", getDomain()));
            urlBuilder.append("&clientid=").append(LReaderApplication.getAppInfo().deviceId);

            GsonRequest gsonRequest = new GsonRequest(
                    Request.Method.GET,
                    urlBuilder.toString(),
                    new Response.Listener<LTransform>() {
                        @Override
                        public void onResponse(LTransform response) {
                            // Responses of another type, or responses that arrive after the
                            // fragment detaches, are dropped.
                            if (response instanceof BookDownload && getActivity() != null) {
                                BookDownload downloadInfo = (BookDownload) response;
                                if (downloadInfo.isSuccessed()) {
                                    mBookDownload = downloadInfo;
                                    // The loader restart and the switch to the content view both
                                    // need bookInfo; without it, updateViews shows the empty view
                                    // instead.
                                    if (null != downloadInfo.bookInfo) {
                                        restartLoader(downloadInfo.bookInfo.guid);
                                    }
                                    updateViews();
                                    if (null != downloadInfo.bookInfo) {
                                        mBetterViewAnimator.setDisplayedChildId(R.id.scrollview_content);
                                        mLoadedSuccess = true;
                                    }
                                } else {
                                    // A failed status shows the server's message in the empty
                                    // view.
                                    mLoadedSuccess = false;
                                    mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                    mEmptyText.setText(downloadInfo.message);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A request error shows the empty view, and because mLoadedSuccess
                            // stays false, the next onResume retries.
                            mLoadedSuccess = false;
                            mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                        }
                    },
                    BookDownload.class);
            LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
        }
    }
}
