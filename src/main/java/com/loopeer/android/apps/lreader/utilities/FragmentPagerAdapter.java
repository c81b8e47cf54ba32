package com.loopeer.android.apps.lreader.utilities;

import android.support.v4.app.FragmentManager;

/**
 * The support library's pager of fragments that stay in the fragment manager, under the name the
 * app's pagers use: a page that leaves is detached, and coming back re-attaches the same fragment.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
