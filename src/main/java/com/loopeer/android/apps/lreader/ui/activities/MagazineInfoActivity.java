/*
 * Shows one magazine's download details: a header view with the magazine info and download
 * buttons, and a list of its article titles. Each resume until the first success builds a GET URL
 * from the intent extras and queues a Gson request. A successful reply is stored, restarts a
 * cursor loader keyed by the magazine guid whose cursor drives the header buttons, fills the
 * header and the adapter, and flips the animator to the list. A failed reply or a network error
 * flips it to the empty view. The title bar closes the screen or opens the scanner, whose result
 * is routed to video, book or magazine screens.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopeer.android.apps.lreader.GsonRequest;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Article;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LMagazineInfoHeaderView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MagazineInfoActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    /**
     * Any int unique within this activity's LoaderManager serves as the loader id, so a layout
     * resource id is reused for it.
     */
    private static final int LOADER_ID = R.layout.activity_bookinfo;
    private static final String RESOURCE_ID = "resource_id";

    @InjectView(android.R.id.list)
    ListView mListView;

    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebar;

    @InjectView(android.R.id.empty)
    TextView mEmptyText;

    private LMagazineInfoHeaderView mHeaderView;
    private MagazineArticleAdapter mAdapter;
    private MagazineDownload mMagazineDownload;
    /**
     * Stays false until a successful reply, so onResume keeps retrying after empty input, a
     * failure reply or a network error.
     */
    private boolean mLoadedSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazineinfo);
        ButterKnife.inject(this);
        mTitlebar.setOnTitlebarIconClickListener(this);
        // The list starts as null, which getCount reports as zero rows.
        mAdapter = new MagazineArticleAdapter(this, null);
        mHeaderView = new LMagazineInfoHeaderView(this);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLoadedSuccess) {
            getMagazineDownload();
        }
    }

    private String getApiUrl() {
        return getIntent().getStringExtra("l.apiUrl");
    }

    private String getDomain() {
        return getIntent().getStringExtra("l.domain");
    }

    private void updateHeaderView() {
        if (mMagazineDownload != null) {
            mHeaderView.setMagazineDownload(mMagazineDownload);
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
    }

    /**
     * A finishing activity starts no loader; otherwise restartLoader drops any earlier loader with
     * this id and creates one for the new resource id.
     */
    public void restartLoader(String resourceId) {
        if (!isFinishing()) {
            LoaderManager lm = getLoaderManager();

            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);

            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(MagazineInfoActivity.this, "magazine", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The header reads the download-state cursor to choose its button state.
            mHeaderView.updateBtnState(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == NavUtil.REQUEST_CODE) {
            try {
                String text = data.getStringExtra("qr_text");
                if (!TextUtils.isEmpty(text)) {
                    Uri uri = Uri.parse(text);
                    String host = uri.getHost();
                    // The domain is the host up to its first dot, e.g. "x.y.z" gives "x"; a host
                    // without a dot makes substring throw, and the catch below ends the handling.
                    String domain = host.substring(0, host.indexOf("."));
                    String scheme = uri.getScheme();
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                        // Texts containing "duoting" open the video screen before the b parameter
                        // is checked at all.
                        if (text.contains("duoting")) {
                            NavUtil.startVideoActivity(this, text, domain);
                        } else {
                            String b = uri.getQueryParameter("b");
                            // The book test runs first, so a text matching both sets opens the
                            // book screen; a text matching neither opens nothing.
                            if ("2".equals(b) || text.contains("GetBookDownload") || text.contains("surl/b.ashx")) {
                                NavUtil.startBookinfoActivity(this, text, domain);
                            } else if ("1".equals(b) || text.contains("GetMagazineDownload") || text.contains("surl/m.ashx")) {
                                NavUtil.startMagazineinfoActivity(this, text, domain);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    //查看杂志的下载信息
    private void getMagazineDownload() {

        // With either extra missing, no request is sent and mLoadedSuccess stays false, so every
        // resume returns here again.
        if (TextUtils.isEmpty(getDomain()) || TextUtils.isEmpty(getApiUrl())) {
            return;
        }

        // The extra parameters are appended with '&', so the API URL must already carry a query
        // string.
        final StringBuilder sb = new StringBuilder(getApiUrl());
        sb.append("&DragonClientCode=")
                .append(URLEncoder.encode("wHQdrt0EDWvSYwd1EpIeacoGaMNR7kwq+7F/a02spKg="));
        sb.append("&clientcount=")
                .append(DownloadUtil.getDownloadCount("magazine", getDomain()));
        sb.append("&clientid=")
                .append(LReaderApplication.getAppInfo().deviceId);

        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, sb.toString(),
                new Response.Listener<LTransform>() {
                    @Override
                    public void onResponse(LTransform response) {
                        // Replies of any other type change neither the views nor the flag.
                        if (response instanceof MagazineDownload) {
                            MagazineDownload magazineDownload = (MagazineDownload) response;
                            if (magazineDownload.isSuccessed()) {
                                mMagazineDownload = magazineDownload;
                                if (null != magazineDownload.magazine) {
                                    // The loader watches download rows for this magazine's guid,
                                    // so the header buttons follow its download state.
                                    restartLoader(magazineDownload.magazine.getGuid());
                                }
                                updateHeaderView();
                                if (null != magazineDownload.magazine) {
                                    mAdapter.replaceWith(magazineDownload.magazine.articles);
                                }
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
                                // Only after this point does onResume stop requesting.
                                mLoadedSuccess = true;
                            } else {
                                mLoadedSuccess = false;
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                // The server's message replaces the empty view's text; the network
                                // error path below keeps whatever text it had.
                                mEmptyText.setText(magazineDownload.message);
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
                }, MagazineDownload.class);
        // The request runs on the application-wide queue and both listeners touch this activity's
        // views.
        LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
    }


    /**
     * Holds the article list by reference and hands each row to a MagazineArticleHolder.
     */
    private class MagazineArticleAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<Article> mArticles;

        public MagazineArticleAdapter(Context context, ArrayList<Article> articles) {
            mContext = context;
            mArticles = articles;
        }

        /**
         * The new list is used as given, the list view redraws, and the skin is reapplied so the
         * new rows pick up the current theme.
         */
        public void replaceWith(ArrayList<Article> articles) {
            mArticles = articles;
            notifyDataSetChanged();
            SkinUtils.updateThemes(MagazineInfoActivity.this, mListView);
        }

        @Override
        public int getCount() {
            return mArticles != null ? mArticles.size() : 0;
        }

        @Override
        public Article getItem(int position) {
            // Only called for positions below getCount, so a null list is never read here.
            return mArticles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it carries a MagazineArticleHolder tag; anything
            // else gets a freshly inflated row.
            if (convertView == null || !(convertView.getTag() instanceof MagazineArticleHolder)) {
                // Inflating with a null parent means the root's layout params from the XML are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.l_magazine_item, null);
                convertView.setTag(new MagazineArticleHolder(convertView));
            }

            final MagazineArticleHolder magazineArticleHolder = (MagazineArticleHolder) convertView.getTag();
            magazineArticleHolder.setData(getItem(position));
            magazineArticleHolder.layout();

            return convertView;
        }
    }

    /**
     * Caches a row's text view and the article shown in it; setData must come before layout.
     */
    static class MagazineArticleHolder {
        @InjectView(R.id.text_magazine)
        public TextView mTextView;

        private Article mArticle;

        MagazineArticleHolder(View convertView) {
            ButterKnife.inject(this, convertView);
        }

        public void setData(Article article) {
            mArticle = article;
        }

        /**
         * With a null article the row keeps its previous text.
         */
        public void layout() {
            if (mArticle != null) {
                mTextView.setText(mArticle.title);
            }
        }
    }
}
