package com.loopeer.android.apps.lreader.ui.fragments;

/**
 * Empty page that MainFragment's pager returns for positions it has no shelf for.
 */
public class DummyFragment extends BaseFragment {
}
