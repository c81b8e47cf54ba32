/*
 * Binds MainFragment's views from the inflated layout. inject looks up seven required views by id
 * and stores them in the fragment's fields, casting each to its field type except the sort
 * wrapper, which is kept as a plain View. It also finds the three sort rows and gives each a click
 * listener that calls onDownloadClick, onRecentlyClick or onRemainingClick on the fragment. reset
 * nulls the seven fields but leaves the listeners on the views.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LBottomBarView;
import com.loopeer.android.apps.lreader.ui.views.SearchBar;

public class MainFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source; the quoted string only names the
    // field or method in that failure.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.view_bottombar, "field 'mBottomBarView'");
    target.mBottomBarView = (LBottomBarView) view;
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = (SearchBar) view;
    view = finder.findRequiredView(source, R.id.wrapper_sort, "field 'mSortWrapper'");
    target.mSortWrapper = view;
    view = finder.findRequiredView(source, R.id.image_sort_download, "field 'mDownloadSortCheck'");
    target.mDownloadSortCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_sort_recently, "field 'mRecentlySortCheck'");
    target.mRecentlySortCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_sort_remaining, "field 'mRemainingSortCheck'");
    target.mRemainingSortCheck = (ImageView) view;
    // The sort rows are looked up only to attach listeners. No field keeps them, which is why
    // reset leaves them alone.
    view = finder.findRequiredView(source, R.id.view_sort_downloaded_item, "method 'onDownloadClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onDownloadClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_sort_recently_item, "method 'onRecentlyClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onRecentlyClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_sort_remaining_item, "method 'onRemainingClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onRemainingClick();
        }
      });
  }

  public static void reset(MainFragment target) {
    target.mViewPager = null;
    target.mBottomBarView = null;
    target.mSearchBar = null;
    target.mSortWrapper = null;
    target.mDownloadSortCheck = null;
    target.mRecentlySortCheck = null;
    target.mRemainingSortCheck = null;
  }
}
