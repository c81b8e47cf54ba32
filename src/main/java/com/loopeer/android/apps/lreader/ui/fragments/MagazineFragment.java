/*
 * Shelf view for non-video "magazine" resources. newInstance sets the editing flag on the new
 * instance, and onCreate restores the saved sort position for the ShelfFragment base.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class MagazineFragment extends ShelfFragment {

    public static MagazineFragment newInstance(boolean isEditing) {
        MagazineFragment fragment = new MagazineFragment();
        fragment.mIsEditing = isEditing;
        return fragment;
    }

    public MagazineFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The magazine shelf keeps its sort choice under the first PREF_SORT_ARRAY key, and 0
        // applies when nothing was saved.
        mSortPosition = sharedPref.getInt(MainFragment.PREF_SORT_ARRAY[0], 0);
    }

    @Override
    protected String getResourceType() {
        return "magazine";
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected int getLoaderId() {
        // The layout id serves only as this shelf's distinct loader number.
        return R.layout.l_shelf_grid_item;
    }
}
