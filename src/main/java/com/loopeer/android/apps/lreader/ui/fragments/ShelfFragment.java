/*
 * Abstract base for a shelf page that lists one resource type's downloads as a grid or a list,
 * filled by a Cursor loader on the activity's LoaderManager. Subclasses supply the loader id and
 * resource type. onCreate builds both adapters, works out the grid thumbnail size and restores the
 * layout style, and onViewCreated starts loading. LOADER_CALLBACKS put each cursor into the
 * adapter of the layout current at that moment, and switch the animator between the add prompt and
 * the content. onSort and onSearch change the query and restart the loader. mSelectedIds gathers
 * checked downloads for deleteShelf.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfGridAdapter;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.utilities.DeviceScreenUtils;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public abstract class ShelfFragment extends BaseFragment implements SwitchLayout {

    /**
     * The ints stored under PREF_SHELF_STYLE; onCreate falls back to grid when nothing is stored.
     */
    protected static int STYLE_LIST = 1;
    protected static int STYLE_GRID = 2;

    /**
     * Every shelf subclass shares this one key, so the shelf that pauses last sets the style new
     * shelves start with.
     */
    protected static String PREF_SHELF_STYLE = "style_shelf";

    @InjectView(R.id.view_animator) BetterViewAnimator mBetterViewAnimator;
    @InjectView(android.R.id.list) ListView mListView;
    @InjectView(R.id.gridview) GridView mGridView;
    @InjectView(R.id.view_shelf_add) LinearLayout linearLayout;

    private ShelfListAdapter mListAdapter;
    private ShelfGridAdapter mGridAdapter;

    protected boolean mIsEditing = false;
    private DownloadUtil mDownloadUtil;
    /**
     * Downloads checked in edit mode, keyed by download id. Each entry keeps the file name and
     * mime type given when the id was first selected.
     */
    private final Map<Long, SelectionObjAttrs> mSelectedIds = new HashMap<>();

    protected int mCurrentLayout;

    /**
     * Sort and search values read by onCreateLoader. A change only reaches the data through
     * restartLoading.
     */
    protected int mSortPosition;
    private String mSearchText;

    /**
     * True until a load has been delivered. The first delivery attaches the adapter to its view,
     * and startLoading sets the flag again whenever the current adapter is empty.
     */
    private boolean mIsFirstLoad;

    /**
     * Grid cell size, worked out once in onCreate from the screen width. Adapters read it through
     * the getters.
     */
    private int mGridThumbnailWidth;

    private int mGridThumnnailHeight;

    private WebSettings webSettings;

    public int getGridThumbnailWidth() {
        return mGridThumbnailWidth;
    }

    public int getGridThumnnailHeight() {
        return mGridThumnnailHeight;
    }

    /**
     * Holds the file name and mime type of one selected download; both fields are set only in the
     * constructor.
     */
    private static class SelectionObjAttrs {
        private String mFileName;
        private String mMimeType;

        SelectionObjAttrs(String fileName, String mimeType) {
            mFileName = fileName;
            mMimeType = mimeType;
        }

        String getFileName() {
            return mFileName;
        }

        String getMimeType() {
            return mMimeType;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both adapters start with no cursor. A subclass factory such as VideoFragment.newInstance
        // sets mIsEditing before onCreate, so both adapters receive that flag.
        mListAdapter = new ShelfListAdapter(this, null, mIsEditing);
        mGridAdapter = new ShelfGridAdapter(this, null, mIsEditing);
        mIsFirstLoad = true;

        mDownloadUtil = new DownloadUtil(getActivity());

        int screenWidth = DeviceScreenUtils.getScreenWidth(getActivity());
        int horizontalMargin = LReaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.list_horizontal_margin);
        int horizontalSpacing = LReaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.grid_horizontal_spacing);

        // Three columns per row; thumbnails keep a 240:304 aspect ratio
        int gridItemWidth = (screenWidth - horizontalMargin * 2 - horizontalSpacing * 2) / 3;
        // Example: a 1080 px screen with 16 px margins and 12 px spacing gives (1080-32-24)/3 =
        // 341 px wide. The height is 341*304/240 = 431 px; integer division truncates, and
        // multiplying first keeps the precision.
        int gridItemHeight = gridItemWidth * 304 / 240;

        mGridThumbnailWidth = gridItemWidth;
        mGridThumnnailHeight = gridItemHeight;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the layout style shared by all shelves, defaulting to grid.
        mCurrentLayout = sp.getInt(PREF_SHELF_STYLE, STYLE_GRID);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putInt(PREF_SHELF_STYLE, mCurrentLayout).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_fragment_shelf, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Columns take the thumbnail width before any data arrives, so three fit per row as
        // computed.
        mGridView.setColumnWidth(mGridThumbnailWidth);
        startLoading();
    }

    /**
     * initLoader reuses an existing loader with this id. If that loader already holds data, the
     * cursor goes to onLoadFinished again. The id lives in the activity's LoaderManager, so each
     * shelf subclass needs its own.
     */
    private void startLoading() {
        // getActivity() is null once the fragment is detached; loading is skipped then.
        if (getActivity() != null) {
            if (mCurrentLayout == STYLE_GRID) {
                if (getGridAdapter().getCount() == 0) {
                    mIsFirstLoad = true;
                }
            } else if (mCurrentLayout == STYLE_LIST) {
                if (getListAdapter().getCount() == 0) {
                    mIsFirstLoad = true;
                }
            }

            LoaderManager lm = getActivity().getLoaderManager();
            lm.initLoader(getLoaderId(), null, LOADER_CALLBACKS);
        }
    }

    /**
     * restartLoader drops the current loader and builds a new one through onCreateLoader, which
     * picks up the new mSortPosition and mSearchText. It is skipped while the activity is
     * finishing.
     */
    private void restartLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoaderManager lm = getActivity().getLoaderManager();
            lm.restartLoader(getLoaderId(), null, LOADER_CALLBACKS);
        }
    }

    @Override
    public boolean isGridLayout() {
        return mCurrentLayout == STYLE_GRID;
    }

    @Override
    public void onLayoutTogglePressed() {
        // onLoadFinished only feeds the adapter of the layout current when the data arrives, so
        // the newly chosen adapter may be empty. startLoading then redelivers the data for it.
        // onPause saves the new style.
        if (mCurrentLayout == STYLE_GRID) {
            mCurrentLayout = STYLE_LIST;
            if (getListAdapter().getCount() == 0) {
                startLoading();
            }
            showListView();
        } else {
            mCurrentLayout = STYLE_GRID;
            if (getGridAdapter().getCount() == 0) {
                startLoading();
            }
            showGridView();
        }
    }

    /**
     * Falls back to building the adapter if the field is still null.
     */
    private ShelfGridAdapter getGridAdapter() {
        if (mGridAdapter == null) {
            mGridAdapter = new ShelfGridAdapter(this, null, mIsEditing);
        }
        return mGridAdapter;
    }

    private ShelfListAdapter getListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new ShelfListAdapter(this, null, mIsEditing);
        }
        return mListAdapter;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * The list becomes visible, and the grid becomes INVISIBLE, which hides it but keeps its place
     * in the layout; showGridView is the mirror of this.
     */
    private void showListView() {
        if (mListView.getVisibility() != View.VISIBLE) {
            UiUtilities.setVisibilitySafe(mListView, View.VISIBLE);
        }
        UiUtilities.setVisibilitySafe(mGridView, View.INVISIBLE);
    }

    private void showGridView() {
        if (mGridView.getVisibility() != View.VISIBLE) {
            UiUtilities.setVisibilitySafe(mGridView, View.VISIBLE);
        }
        UiUtilities.setVisibilitySafe(mListView, View.INVISIBLE);
    }

    @OnClick(R.id.view_shelf_add)
    public void onAddClick(View view) {
        NavUtil.startScanActivity(getActivity());
    }

    public boolean isDownloadSelected(long id) {
        return mSelectedIds.containsKey(id);
    }

    public Map<Long, SelectionObjAttrs> getSelectedIds() {
        return mSelectedIds;
    }

    /**
     * Selecting an id that is already selected keeps its first attributes. Deselecting an id not
     * in the map does nothing.
     */
    public void onDownloadSelectionChanged(long downloadId, boolean isSelected, String fileName, String mimeType) {
        if (isSelected) {
            if (!isDownloadSelected(downloadId)) {
                mSelectedIds.put(Long.valueOf(downloadId), new SelectionObjAttrs(fileName, mimeType));
            }
        } else {
            mSelectedIds.remove(downloadId);
        }
    }

    /**
     * Only acts on the current layout's adapter, and only if it exists. Unchecking all also
     * empties mSelectedIds, while checking all leaves the map alone and only sets the adapter's
     * flag.
     */
    public void toggleCheckAll(boolean isChecked) {
        if (mCurrentLayout == STYLE_GRID && mGridAdapter != null) {
            if (!isChecked) {
                mSelectedIds.clear();
            }
            mGridAdapter.setIsCheckedAll(isChecked);
            mGridAdapter.notifyDataSetChanged();
        } else if (mCurrentLayout == STYLE_LIST && mListAdapter != null) {
            if (!isChecked) {
                mSelectedIds.clear();
            }
            mListAdapter.setIsCheckedAll(isChecked);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the check-all flag on the current adapter but leaves mSelectedIds untouched.
     */
    public void setIsCheckedAll() {
        if (mCurrentLayout == STYLE_GRID && mGridAdapter != null) {
            mGridAdapter.setIsCheckedAll(false);
            mGridAdapter.notifyDataSetChanged();
        } else if (mCurrentLayout == STYLE_LIST && mListAdapter != null) {
            mListAdapter.setIsCheckedAll(false);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks each selected row deleted through DownloadUtil, then empties the selection. The map is
     * not changed during the loop.
     */
    public void deleteShelf() {
        for (Long downloadId : mSelectedIds.keySet()) {
            deleteDownload(downloadId);
        }
        mSelectedIds.clear();

    }

    public void deleteDownload(long downloadId) {
        mDownloadUtil.markRowDeleted(downloadId);
    }

    public void resumeDownload(long downloadId, int reason) {
        // Exceptions are printed and not rethrown, so the caller gets no sign of failure;
        // pauseDownload does the same.
        try {
            mDownloadUtil.resumeDownload(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseDownload(long downloadId) {
        try {
            mDownloadUtil.pauseDownload(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartDownload(long downloadId) {
        mDownloadUtil.restartDownload(downloadId);
    }

    public void openBook(long downloadId, String path, int type, boolean hasDecryption) {
        // Opens the file in the reader with the download id, type and decryption flag passed
        // straight through.
        FBReaderUtil.startReader(getActivity(), downloadId, path, type, hasDecryption, null);
    }

    public void openVideo(long downloadId, String path, int type, boolean hasDecryption) {
    }


    /**
     * One set of callbacks serves both layouts and reads mCurrentLayout each time a load finishes.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The query takes the subclass's resource type plus the current sort and
                    // search values. ShelfListAdapter builds it even when the grid is shown.
                    return ShelfListAdapter.createLoader(getContext(), getResourceType(), mSortPosition, mSearchText);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // Only the adapter of the current layout gets the cursor, and the other one
                    // keeps whatever it held before.
                    if (mCurrentLayout == STYLE_LIST) {
                        mListAdapter.swapCursor(cursor);
                    } else if (mCurrentLayout == STYLE_GRID) {
                        mGridAdapter.swapCursor(cursor);
                    }

                    if (mIsFirstLoad) {
                        if (mCurrentLayout == STYLE_LIST) {
                            // An empty result outside edit mode shows the add prompt. In edit mode
                            // an empty shelf still shows the list or grid.
                            if (isEmpty(cursor) && !mIsEditing) {
                                mBetterViewAnimator.setDisplayedChildId(R.id.view_shelf_add);
                            } else {
                                showListView();
                                mListView.setAdapter(mListAdapter);
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.content);
                            }
                        } else if (mCurrentLayout == STYLE_GRID) {
                            if (isEmpty(cursor) && !mIsEditing) {
                                mBetterViewAnimator.setDisplayedChildId(R.id.view_shelf_add);
                            } else {
                                showGridView();
                                mGridView.setAdapter(mGridAdapter);
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.content);
                            }
                        }
                    } else {
                        // On later loads the adapter is attached only if its view has none yet,
                        // for example the first time after switching to a layout that was never
                        // bound.
                        if (isEmpty(cursor) && !mIsEditing) {
                            mBetterViewAnimator.setDisplayedChildId(R.id.view_shelf_add);
                        } else {
                            if (mCurrentLayout == STYLE_LIST && mListView.getAdapter() == null) {
                                showListView();
                                mListView.setAdapter(mListAdapter);
                            } else if (mCurrentLayout == STYLE_GRID && mGridView.getAdapter() == null) {
                                showGridView();
                                mGridView.setAdapter(mGridAdapter);
                            }
                            mBetterViewAnimator.setDisplayedChildId(android.R.id.content);
                        }
                    }

                    // Cleared after every delivery, so the first-load branch runs once per
                    // startLoading that found its adapter empty.
                    mIsFirstLoad = false;
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Both adapters let go of the cursor, since either one may hold the loader's
                    // data.
                    mListAdapter.swapCursor(null);
                    mGridAdapter.swapCursor(null);
                }

                private boolean isEmpty(Cursor cursor) {
                    return cursor.getCount() == 0;
                }
            };

    /**
     * Sorting by the current value does not reload. MainFragment calls this even when the user
     * picks the choice already in use.
     */
    public void onSort(int sortPosition) {
        if (mSortPosition != sortPosition) {
            mSortPosition = sortPosition;
            restartLoading();
        }
    }

    /**
     * Always reloads, even for unchanged text. MainFragment passes null or "" to clear the filter.
     */
    public void onSearch(String text) {
        mSearchText = text;
        restartLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Loader id in the activity's LoaderManager; it must differ between shelf subclasses.
     */
    protected abstract int getLoaderId();

    protected abstract String getResourceType();

    protected abstract boolean isVideo();
}
