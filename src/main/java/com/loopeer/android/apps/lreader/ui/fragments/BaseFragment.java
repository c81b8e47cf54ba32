package com.loopeer.android.apps.lreader.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Common parent of the shelf pages, the main pager fragment and the welcome pages.
 */
public abstract class BaseFragment extends Fragment {
}
