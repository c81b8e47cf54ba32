/*
 * Binds a ShelfFragment's views from a root object: inject looks each id up through the Finder,
 * casts it into its field and routes clicks on the add view to onAddClick, and reset clears the
 * same four fields so the fragment holds no views afterwards. Each lookup must succeed, because
 * findRequiredView throws when the id is absent.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;

public class ShelfFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShelfFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    // The list uses the platform id android.R.id.list rather than an app id.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
    target.mGridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.view_shelf_add, "field 'linearLayout' and method 'onAddClick'");
    target.linearLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onAddClick(p0);
        }
      });
  }

  public static void reset(ShelfFragment target) {
    target.mBetterViewAnimator = null;
    target.mListView = null;
    target.mGridView = null;
    target.linearLayout = null;
  }
}
