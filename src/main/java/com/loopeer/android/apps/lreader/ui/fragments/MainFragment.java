/*
 * Hosts the main pager of shelf pages along with a bottom bar, a search bar and a sort panel that
 * slides in and out. onCreate restores the last selected page from default SharedPreferences, and
 * onPause saves it back. onViewCreated installs the adapter and selects that page. The bottom bar
 * reports page changes to onPageSelected, which keeps mCurrentPosition current, and that index
 * decides which shelf gets sort and search calls and which key stores its sort choice. Tapping a
 * sort row goes through showSelectedCheck, which updates the check marks, re-sorts the shelf,
 * saves the choice and closes the panel. mIsSort is the flag that showSortView and hideSortView
 * share.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LBottomBarView;
import com.loopeer.android.apps.lreader.ui.views.SearchBar;
import com.loopeer.android.apps.lreader.utilities.FragmentPagerAdapter;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        SearchBar.OnSortPressedListener, SearchBar.OnSearchListener {

    /**
     * Preference key for the last selected page. onPause writes it and onCreate reads it, with a
     * default of page 0, the All shelf.
     */
    public static String PREF_POSITION = "viewpager_position";

    /**
     * Sort choices shared with the shelves. The same int picks a check mark here, is passed to
     * ShelfFragment.onSort and is stored per page under PREF_SORT_ARRAY.
     */
    public static final int SORT_POSITION_DOWNLOAD = 0;
    public static final int SORT_POSITION_RECENTLY = 1;
    public static final int SORT_POSITION_REMAINING = 2;

    /**
     * One entry per shelf, as the shelves read them: page 0 (All) uses [3], page n the entry n-1.
     */
    public static String[] PREF_SORT_ARRAY = {"sort_position_magazine", "sort_position_book",
            "sort_position_video", "sort_position_all"};

    @InjectView(R.id.viewpager) ViewPager mViewPager;
    @InjectView(R.id.view_bottombar) LBottomBarView mBottomBarView;
    @InjectView(R.id.search_bar) SearchBar mSearchBar ;
    @InjectView(R.id.wrapper_sort) View mSortWrapper;
    @InjectView(R.id.image_sort_download) ImageView mDownloadSortCheck;
    @InjectView(R.id.image_sort_recently) ImageView mRecentlySortCheck;
    @InjectView(R.id.image_sort_remaining) ImageView mRemainingSortCheck;

    protected MainPagerAdapter mAdapter;

    /**
     * True while the sort panel is shown or sliding in. It is flipped when a show or hide
     * animation starts, not when it ends, so onSortPressed toggles by the target state.
     */
    private boolean mIsSort;
    /**
     * Index of the selected page. It chooses which shelf gets sort and search calls and which
     * PREF_SORT_ARRAY entry holds that page's sort choice.
     */
    private int mCurrentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only read here. It is applied in onViewCreated after the adapter exists, because
        // setCurrentItem needs pages to select.
        mCurrentPosition = sp.getInt(PREF_POSITION, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Saved on every pause, so the page survives the fragment being recreated. apply() writes
        // in the background without blocking the UI thread.
        sp.edit().putInt(PREF_POSITION, mCurrentPosition).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_fragment_main, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom bar passes page events on to this fragment, and that is the only way
        // onPageSelected learns of a page change.
        mBottomBarView.setOnPageChangeListener(this);
        // Made before the pager and bar use it. The sort and search handlers later call getItem on
        // it directly to reach the shelf that is shown.
        mAdapter = new MainPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A 4 dp gap between pages, converted to pixels for this screen. For example, at density
        // 2.0 this gives 8.0, and the int cast truncates it to 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mBottomBarView.setViewPager(mViewPager);
        // Restores the page read in onCreate; with no saved value this is page 0.
        mViewPager.setCurrentItem(mCurrentPosition);
        mSearchBar.setOnSortPressedListener(this);
        mSearchBar.setOnSearchListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the index is kept; onPause writes it to preferences.
        mCurrentPosition = position;

    }

    @OnClick(R.id.view_sort_downloaded_item)
    public void onDownloadClick() {
        // false marks this as a user choice, so the shelf is re-sorted, the choice saved and the
        // panel closed.
        showSelectedCheck(false, SORT_POSITION_DOWNLOAD);
    }

    @OnClick(R.id.view_sort_recently_item)
    public void onRecentlyClick() {
        showSelectedCheck(false, SORT_POSITION_RECENTLY);
    }

    @OnClick(R.id.view_sort_remaining_item)
    public void onRemainingClick() {
        showSelectedCheck(false, SORT_POSITION_REMAINING);
    }

    /**
     * Shows exactly one of the three check marks for position; an unknown value leaves all three
     * as they were. With onLoad true (the panel is opening) only the marks change. With false, the
     * current shelf is sorted, the choice is stored and the panel hides. The shelf comes from
     * mAdapter.getItem, which returns the cached instance.
     */
    private void showSelectedCheck(final boolean onLoad, final int position) {
        switch (position) {
            case SORT_POSITION_DOWNLOAD:
                UiUtilities.setVisibilitySafe(mDownloadSortCheck, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mRecentlySortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRemainingSortCheck, View.INVISIBLE);
                break;
            case SORT_POSITION_RECENTLY:
                UiUtilities.setVisibilitySafe(mDownloadSortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRecentlySortCheck, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mRemainingSortCheck, View.INVISIBLE);
                break;
            case SORT_POSITION_REMAINING:
                UiUtilities.setVisibilitySafe(mDownloadSortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRecentlySortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRemainingSortCheck, View.VISIBLE);
                break;
        }
        // For example, choosing SORT_POSITION_REMAINING on page 3 (Video) calls onSort(2) on the
        // video shelf and stores 2 under "sort_position_video".
        if (!onLoad) {
            ((ShelfFragment) mAdapter.getItem(mCurrentPosition)).onSort(position);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Page 0 maps to "sort_position_all", and page 2 maps to index 1,
            // "sort_position_book".
            sp.edit().putInt(PREF_SORT_ARRAY[mCurrentPosition == 0 ? 3 : mCurrentPosition - 1], position).apply();
            hideSortView();
        }
    }

    @Override
    public void onSortPressed() {
        if (mIsSort) {
            hideSortView();
        } else {
            showSortView();
        }
    }

    /**
     * Reads the current page's stored sort choice using the same index rule as saving. It returns
     * SORT_POSITION_DOWNLOAD when the page has no stored choice yet.
     */
    private int getSortPosition() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getInt(PREF_SORT_ARRAY[mCurrentPosition == 0 ? 3 : mCurrentPosition - 1], SORT_POSITION_DOWNLOAD);
    }

    @Override
    public void onSearch(String search) {
        // TextUtils.isEmpty is true for null as well as "". Clearing the query therefore resets
        // every shelf, while a non-empty query filters only the shelf that is shown.
        if (TextUtils.isEmpty(search)) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                ((ShelfFragment) mAdapter.getItem(i)).onSearch(search);
            }
        } else {
            ((ShelfFragment) mAdapter.getItem(mCurrentPosition)).onSearch(search);
        }
    }

    /**
     * The guard makes a repeated call a no-op. The check marks are set from preferences first, so
     * the panel opens showing the page's saved choice.
     */
    private void showSortView() {
        if (!mIsSort) {
            showSelectedCheck(true, getSortPosition());
            // Slides the panel up from one full height of itself below its place to its resting
            // position.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setInterpolator(new DecelerateInterpolator(2f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            // AnimationSet(false) lets the translation keep its own decelerate interpolator. The
            // 500 ms duration set on the group applies to both the slide and the fade.
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(translateAnimation);
            animation.addAnimation(alphaAnimation);
            animation.setDuration(500);
            mSortWrapper.startAnimation(animation);
            // Set right after starting, so the panel is drawn during the slide-in.
            mSortWrapper.setVisibility(View.VISIBLE);
            mIsSort = true;
        }
    }

    private void hideSortView() {
        if (mIsSort) {
            // The reverse motion: it slides down by its own height while fading from opaque to
            // clear.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f);
            translateAnimation.setInterpolator(new DecelerateInterpolator(2f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(translateAnimation);
            animation.addAnimation(alphaAnimation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only at the end, because hiding the panel sooner would cut off
                    // the exit animation.
                    mSortWrapper.setVisibility(View.GONE);
                }
            });
            animation.setDuration(500);
            mSortWrapper.startAnimation(animation);
            // Cleared at once rather than in onAnimationEnd, so a press during the exit animation
            // starts a show again.
            mIsSort = false;
        }
    }

    /**
     * Maps pages to shelves: 0 All, 1 Magazine, 2 Book, 3 Video. Each is created lazily on first
     * request and kept in a field, so MainFragment's direct getItem calls reach the same instance
     * the pager shows. It is an inner class so it can use the fragment's resources.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles and page count both come from this array. It is read when the adapter is built in
         * onViewCreated, while the fragment is attached.
         */
        private String[] TITLES = getResources().getStringArray(R.array.download);

        private BookFragment bookFragment;
        private MagazineFragment magazineFragment;
        private VideoFragment videoFragment;
        private AllFragment allFragment;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    if (allFragment == null) {
                        // false makes the shelf start outside edit mode.
                        allFragment = AllFragment.newInstance(false);
                    }
                    fragment = allFragment;

                    break;
                case 1:
                    if (magazineFragment == null) {
                        magazineFragment = MagazineFragment.newInstance(false);
                    }
                    fragment = magazineFragment;
                    break;
                case 2:
                    if (bookFragment == null) {
                        bookFragment = BookFragment.newInstance(false);
                    }
                    fragment = bookFragment;
                    break;
                case 3:
                    if (videoFragment == null) {
                        videoFragment = VideoFragment.newInstance(false);
                    }
                    fragment = videoFragment;
                    break;
                default:
                    // Positions past 3 get a new DummyFragment on each call, with no caching.
                    fragment = new DummyFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }

}
