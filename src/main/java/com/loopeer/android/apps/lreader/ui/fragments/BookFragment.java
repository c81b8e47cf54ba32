/*
 * Shelf view for non-video "book" resources. newInstance sets the editing flag on the new
 * instance, and onCreate restores the saved sort position for the ShelfFragment base.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class BookFragment extends ShelfFragment {

    public static BookFragment newInstance(boolean isEditing) {
        BookFragment fragment = new BookFragment();
        fragment.mIsEditing = isEditing;
        return fragment;
    }

    public BookFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The book shelf keeps its sort choice under the second PREF_SORT_ARRAY key, and 0 applies
        // when nothing was saved.
        mSortPosition = sharedPref.getInt(MainFragment.PREF_SORT_ARRAY[1], 0);
    }

    @Override
    protected int getLoaderId() {
        // The layout id serves only as this shelf's distinct loader number.
        return R.layout.l_shelf_list_item_finished;
    }

    @Override
    protected String getResourceType() {
        return "book";
    }

    @Override
    protected boolean isVideo() {
        return false;
    }
}
