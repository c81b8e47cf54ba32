/*
 * Video shelf page: supplies ShelfFragment with the "video" resource type and a loader id, and
 * restores this shelf's saved sort choice.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class VideoFragment extends ShelfFragment {

    public static VideoFragment newInstance(boolean isEditing) {
        VideoFragment fragment = new VideoFragment();
        // Set on the instance before onCreate runs, so the base adapters are built with this edit
        // flag.
        fragment.mIsEditing = isEditing;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Index 2 follows MainFragment's rule for page 3 (3-1), so this reads what the sort panel
        // saved for videos. The default 0 is SORT_POSITION_DOWNLOAD.
        mSortPosition = sp.getInt(MainFragment.PREF_SORT_ARRAY[2], 0);
    }

    @Override
    protected String getResourceType() {
        return "video";
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected int getLoaderId() {
        // Any int works here as long as no other shelf uses it in the same activity's
        // LoaderManager.
        return R.layout.l_skin_add;
    }

}
