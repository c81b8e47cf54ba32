package com.loopeer.android.apps.lreader.video;

import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;

/**
 * What MediaPlayerService asks of the page that plays: the player whose chapter the notification
 * names.
 */
public interface ServiceCallbacks {

    PlayerFragment getPlayerFragment();
}
