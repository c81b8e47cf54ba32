/*
 * Shelf view for the "all" resource type that configures its ShelfFragment base: not video, with
 * its own loader id and a sort position restored from preferences.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class AllFragment extends ShelfFragment {

    public static AllFragment newInstance(boolean isEditing) {
        AllFragment fragment = new AllFragment();
        fragment.mIsEditing = isEditing;
        return fragment;
    }

    public AllFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The sort choice is stored under the fourth PREF_SORT_ARRAY key and falls back to 0 when
        // it was never saved.
        mSortPosition = sharedPref.getInt(MainFragment.PREF_SORT_ARRAY[3], 0);
    }

    @Override
    protected String getResourceType() {
        return "all";
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected int getLoaderId() {
        // A layout resource id is used here only as a distinct loader number.
        return R.layout.l_skin_item;
    }
}
