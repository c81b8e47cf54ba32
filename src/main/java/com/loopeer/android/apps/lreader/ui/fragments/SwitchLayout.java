package com.loopeer.android.apps.lreader.ui.fragments;

/**
 * A page that can be shown as a grid or as a list.
 */
public interface SwitchLayout {

    boolean isGridLayout();

    void onLayoutTogglePressed();
}
