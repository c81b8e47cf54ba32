/*
 * Loads one magazine's details over the network and shows them as a header view above a list of
 * article titles, with an empty view for failures. onResume sends a Volley request built from the
 * "l.apiUrl" and "l.domain" arguments, and keeps doing so on each resume until a reply succeeds. A
 * successful reply fills the header, hands the article list to the adapter and restarts a cursor
 * loader keyed by the magazine's guid. That loader's cursor only sets the header's button state.
 * mLoadedSuccess is the shared flag that stops repeat requests.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LMagazineInfoHeaderView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The magazine page shown inside MainActivity, as MagazineInfoActivity shows it as a screen of its
 * own. The header holds this fragment, so a borrow there restarts the loader here.
 */
public class MagazineInfoFragment extends Fragment implements LTitlebarView.OnTitlebarIconClickListener {

    /**
     * Loader ids live in the activity's LoaderManager, which BookInfoFragment shares.
     */
    private static final int LOADER_ID = R.layout.activity_magazineinfo;
    /**
     * Bundle key under which restartLoader passes the magazine guid to onCreateLoader.
     */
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
     * Set only by a reply that reports success; while it is false, each onResume sends the request
     * again, so a failed or skipped load is retried when the fragment comes back.
     */
    private boolean mLoadedSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_magazineinfo, container, false);
        // Fills the four @InjectView fields, which onViewCreated and the reply listeners use
        // directly.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitlebar.setOnTitlebarIconClickListener(this);
        // Starts with no articles, so getCount reports 0 until replaceWith supplies a list.
        mAdapter = new MagazineArticleAdapter(getActivity(), null);
        mHeaderView = new LMagazineInfoHeaderView(getActivity());
        mHeaderView.setMagazineFragment(this);
        // The header is added before setAdapter, so the list wraps the adapter with the header as
        // its first row.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoadedSuccess) {
            getMagazineDownload();
        }
    }

    /**
     * Returns null when the argument is absent, which getMagazineDownload treats as nothing to
     * load.
     */
    private String getApiUrl() {
        return getArguments().getString("l.apiUrl");
    }

    private String getDomain() {
        return getArguments().getString("l.domain");
    }

    /**
     * Does nothing until a successful reply has set mMagazineDownload; after binding the data it
     * reapplies the skin theme to the header's new contents.
     */
    private void updateHeaderView() {
        if (mMagazineDownload != null) {
            mHeaderView.setMagazineDownload(mMagazineDownload);
            mHeaderView.layoutView();
            SkinUtils.updateThemes(getActivity(), mHeaderView);
        }
    }

    @Override
    public void OnLeftIconClick() {
        // Closing only means hiding MainActivity's container; hosted anywhere else, the left icon
        // does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).videoInfoFragContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnRightIconClick() {
        NavUtil.startScanActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment's loader from the activity's LoaderManager, which the fragment
        // does not own.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    /**
     * Skipped when the fragment is detached, because there is then no activity LoaderManager to
     * ask.
     */
    public void restartLoader(String resourceId) {
        if (getActivity() != null) {
            LoaderManager lm = getActivity().getLoaderManager();

            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);

            // restartLoader, not initLoader: any loader already under this id is replaced, so a
            // new guid always gets a fresh query.
            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String resourceId = args.getString(RESOURCE_ID);
            // args is never null here, because restartLoader always passes a bundle holding the
            // guid.
            return new DownloadCursorLoader(getActivity(), "magazine", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mHeaderView.updateBtnState(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private void getMagazineDownload() {

        // With either argument missing, no request is sent and mLoadedSuccess stays false.
        if (TextUtils.isEmpty(getDomain()) || TextUtils.isEmpty(getApiUrl())) {
            return;
        }

        // The api URL is used as given, with parameters appended after "&", so it is expected to
        // carry a query string already.
        final StringBuilder sb = new StringBuilder(getApiUrl());
        sb.append("&DragonClientCode=")
                .append(URLEncoder.encode("wHQdrt0EDWvSYwd1EpIeacoGaMNR7kwq+7F/a02spKg="));
        // clientcount is the local download count for magazines in this domain; clientid is the
        // device id from the application's info.
        sb.append("&clientcount=")
                .append(DownloadUtil.getDownloadCount("magazine", getDomain()));
        sb.append("&clientid=")
                .append(LReaderApplication.getAppInfo().deviceId);

        // GsonRequest parses the body as MagazineDownload, and Volley delivers both listeners on
        // the main thread, so they can touch views directly.
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, sb.toString(),
                new Response.Listener<LTransform>() {
                    @Override
                    public void onResponse(LTransform response) {
                        // A reply that arrives after the fragment is detached is ignored, as is
                        // any body not parsed as MagazineDownload.
                        if (response instanceof MagazineDownload && getActivity() != null) {
                            MagazineDownload magazineDownload = (MagazineDownload) response;
                            if (magazineDownload.isSuccessed()) {
                                mMagazineDownload = magazineDownload;
                                // Without a magazine in the reply, both the guid loader and the
                                // article update are skipped, yet the list is still shown and the
                                // load counts as a success.
                                if (null != magazineDownload.magazine) {
                                    restartLoader(magazineDownload.magazine.getGuid());
                                }
                                updateHeaderView();
                                if (null != magazineDownload.magazine) {
                                    mAdapter.replaceWith(magazineDownload.magazine.articles);
                                }
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
                                mLoadedSuccess = true;
                            } else {
                                // A failure reported by the server shows the empty view, with the
                                // reply's message as its text.
                                mLoadedSuccess = false;
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                mEmptyText.setText(magazineDownload.message);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or parse error shows the empty view but leaves its text as it
                        // was; the next onResume retries.
                        mLoadedSuccess = false;
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                    }
                }, MagazineDownload.class);
        LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
    }

    /**
     * Backs the rows under the header; the position that getView receives already excludes the
     * header row.
     */
    private class MagazineArticleAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<Article> mArticles;

        public MagazineArticleAdapter(Context context, ArrayList<Article> articles) {
            mContext = context;
            mArticles = articles;
        }

        /**
         * Keeps the given list itself and redraws, then reapplies the skin theme to the list so
         * the new rows pick it up.
         */
        public void replaceWith(ArrayList<Article> articles) {
            mArticles = articles;
            notifyDataSetChanged();
            SkinUtils.updateThemes(getActivity(), mListView);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is not reached before replaceWith supplies
            // articles.
            return mArticles != null ? mArticles.size() : 0;
        }

        @Override
        public Article getItem(int position) {
            return mArticles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a row only if its tag is a MagazineArticleHolder; otherwise it inflates
            // l_magazine_item and tags it with a new holder.
            if (convertView == null || !(convertView.getTag() instanceof MagazineArticleHolder)) {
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
     * Holds a row's text view and its article; setData must come before layout. With a null
     * article, layout leaves the text unchanged.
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

        public void layout() {
            if (mArticle != null) {
                mTextView.setText(mArticle.title);
            }
        }
    }
}
