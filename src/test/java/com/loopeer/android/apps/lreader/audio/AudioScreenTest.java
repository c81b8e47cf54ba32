/*
 * Drives the audio page (VideoInfoActivity) against a local LibraryServer that is started before
 * each test and stopped after it, and drives the video player screen (VideoActivity). Before each
 * test a real MediaPlayerService binder is registered with Robolectric, so the page's player can
 * bind to it. The tests click the page's own bottom button and wait for its label to change as the
 * page gets answers from the server. The player is Robolectric's ShadowMediaPlayer, so each file
 * path has to be registered before it can be played.
 */
package com.loopeer.android.apps.lreader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.MediaPlayerService;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.VideoActivity;
import com.loopeer.android.apps.lreader.ui.activities.VideoInfoActivity;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import server.LibraryServer;

/**
 * VideoInfoActivity, the audio page as a screen of its own, and VideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {

    /**
     * Replaced in each setUp; the offline test stops it itself and sets it to null before tearDown
     * runs.
     */
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The field is static, so it is set here before every test rather than inside one.
        VideoChildsAdapter.partentstate = 16;
        // Answers any bindService call for MediaPlayerService in the simulated app with the binder
        // of a service built and created here. Without it the bind would not connect.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void borrowedAndDownloadedItemPlaysFromItsButton() throws Exception {
        VideoInfoActivity activity = Robolectric.buildActivity(VideoInfoActivity.class, TestSupport.pageIntent(
                VideoInfoActivity.class, server.baseUrl() + "/duoting?i=a3001&s=7001")).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The list fills in the background from the server, so the test polls until all four rows
        // have arrived before it touches the button.
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 4));
        // The screen's own button, under the list (the header's is the fragment's).
        TextView button = (TextView) ((ViewGroup) activity.findViewById(R.id.view_animator).getParent().getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Each click moves the button one step: the first click ends with the label 下载全部 and the
        // second with 播放. The wait after each click lets the server's answer come back before the
        // next click.
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(button.getText())));
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "播放".contentEquals(button.getText())));
        // Position 1 is taken as the first entry; the file it was downloaded to becomes the data
        // source to expect.
        VideosChilds first = (VideosChilds) list.getItemAtPosition(1);
        // Gives the simulated player a 3000 ms duration and no preparation delay for that path, so
        // it can prepare and start the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.localPath),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        button.performClick();
        // Runs the work posted on the main thread, so preparing and starting the player finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Playback starts at position 0 of the first downloaded file.
        assertEquals(0, activity.playerFragment.playposition);
        assertTrue(activity.playerFragment.mMediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(first.localPath),
                shadowOf(activity.playerFragment.mMediaPlayer).getDataSource());
    }

    @Test
    public void withNoNetworkAndNoChapterRowsTheButtonDoesNotCrash() throws Exception {
        String link = server.baseUrl() + "/duoting?i=a3001&s=7001";
        VideoInfoActivity first = Robolectric.buildActivity(VideoInfoActivity.class,
                TestSupport.pageIntent(VideoInfoActivity.class, link)).setup().get();
        ListView list = first.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 4));
        TextView borrow = button(first);
        borrow.performClick();
        // The borrow is done online, so the page starting again offline has a stored state to work
        // from.
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(borrow.getText())));
        // Taking the server down and clearing the active network makes the page start again with
        // no way to fetch anything.
        TestSupport.stopServer(server);
        server = null;
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The GUID extra is the parent ID read from a chapter row on the first page. The new page
        // is opened with that ID and no server behind it.
        VideoInfoActivity again = Robolectric.buildActivity(VideoInfoActivity.class,
                TestSupport.pageIntent(VideoInfoActivity.class, link).putExtra(NavUtil.Key.GUID,
                        ((VideosChilds) list.getItemAtPosition(1)).partentID)).setup().get();
        TextView button = button(again);
        // The label still comes back as 下载全部 offline, from what the first page stored.
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(button.getText())));
        button.performClick();
        // Checked right away, with no wait: the click has to leave the label unchanged and must
        // not throw.
        assertEquals("下载全部", button.getText().toString());
    }

    /** The screen's own button, under the list (the header's is the fragment's). */
    private TextView button(VideoInfoActivity activity) {
        // Walks two parents up from view_animator and takes child 2. Any change to that layout's
        // nesting or child order breaks both tests that use it.
        return (TextView) ((ViewGroup) activity.findViewById(R.id.view_animator).getParent().getParent()).getChildAt(2);
    }

    @Test
    public void videoActivityPlaysTheDownloadedFileItIsGiven() throws Exception {
        String path = "/sdcard/lreader/v.mp4";
        // Registered under the file Uri of the path, which is the data source the player screen is
        // expected to use for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NavUtil.startVideoWatchActivity(host, path, true);
        // The intent is only recorded, not launched, so the test builds VideoActivity from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        // Lets the player prepare, so the loading view has been hidden by the time it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View loading = activity.findViewById(R.id.video_loading);
        assertEquals(View.GONE, loading.getVisibility());
        // A tap on the video surface shows the play button.
        activity.findViewById(R.id.mSurfaceView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn).getVisibility());
    }
}
