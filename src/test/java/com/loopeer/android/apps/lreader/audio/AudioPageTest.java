/*
 * Tests the audio item page that MainActivity shows in its video info container after a scanned
 * link, against a server serving item a3001 with three chapters. The page's list holds a header
 * row at position 0 and chapters at 1 to 3, and the helpers read them through the list and its
 * adapter. Borrowing and downloading go through the header button and row icons. Tests poll until
 * a chapter's downloadState reaches 8 and its file exists. Playback runs on Robolectric's
 * MediaPlayer shadow with a MediaPlayerService bound by hand. Later tests cut the server and
 * network to check the page rebuilt from local rows.
 */
package com.loopeer.android.apps.lreader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.MediaPlayerService;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.VisualizerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import server.LibraryServer;

/**
 * The audio page in MainActivity, reached by a scanned "duoting" link, against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPageTest {

    private LibraryServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Created once in setUp. Its binder is what the activity's bindService receives, and tests
     * deliver start commands to it directly.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Static, so it outlives the earlier tests' pages; a fresh process starts with 16.
        VideoChildsAdapter.partentstate = 16;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric binds only to a service it is given; the real one answers the page.
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MediaPlayerService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * Feeds the link back as a scan result and returns the fragment MainActivity now holds. Its
     * list may still be loading.
     */
    private VideoInfoFragment scan(String link) {
        TestSupport.scan(activity, link);
        return activity.videoInfoFragment;
    }

    /** Scans the audio item's link and waits for its header and three chapter rows. */
    private VideoInfoFragment scanAudioItem(String link) throws Exception {
        VideoInfoFragment page = scan(link);
        // Four entries: the header row plus three chapters.
        assertTrue(TestSupport.waitFor(() -> list(page).getCount() == 4));
        return page;
    }

    @Test
    public void scannedAudioLinkShowsItemAndChaptersAndBorrowAndDownloadAllFillTheirRows() throws Exception {
        // a3001 is the audio item with three chapter files in the stub data.
        VideoInfoFragment page = scanAudioItem(server.baseUrl() + "/duoting?i=a3001&s=7001");
        assertEquals(View.VISIBLE, activity.videoInfoFragContainer.getVisibility());
        TextView name = (TextView) page.getView().findViewById(R.id.text_videoinfo_name);
        assertEquals("海边的声音", name.getText().toString());
        // Position 0 is the header, so the first chapter sits at 1.
        assertEquals("第一集　潮汐", chapter(page, 1).Title);
        TextView button = header(page).findViewById(R.id.btn_videoinfo);
        assertEquals("借阅", button.getText().toString());

        borrowAll(page);
        // Each chapter's local file must match the served wav in length, which shows the downloads
        // wrote complete files.
        for (int i = 1; i < 4; i++) {
            assertEquals(new File("stubs/server/data/audio/a3001-" + i + ".wav").length(),
                    new File(chapter(page, i).localPath).length());
        }
        // Once every chapter is downloaded, the header button's label has changed again from the
        // one borrowAll waits for.
        assertEquals("播放", button.getText().toString());
    }

    @Test
    public void aRefusedLinkShowsTheServersMessage() throws Exception {
        // The server refuses a9999. The animator switches to its empty view, which must show the
        // server's message naming that id.
        VideoInfoFragment page = scan(server.baseUrl() + "/duoting?i=a9999&s=7001");
        BetterViewAnimator animator = page.getView().findViewById(R.id.view_animator);
        assertTrue(TestSupport.waitFor(() -> animator.getCurrentView().getId() == android.R.id.empty));
        TextView empty = page.getView().findViewById(android.R.id.empty);
        assertEquals("有声读物不存在：a9999", empty.getText().toString());
    }

    @Test
    public void chapterIconDownloadsItOnceBorrowedThenOffersToDeleteIt() throws Exception {
        VideoInfoFragment page = scanAudioItem(server.baseUrl() + "/duoting?i=a3001&s=7001");
        // Before borrowing, the icon only shows a toast and leaves downloadState at -1.
        icon(page, 1).performClick();
        assertEquals("请先借阅", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, chapter(page, 1).downloadState);

        TextView button = header(page).findViewById(R.id.btn_videoinfo);
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(button.getText())));
        icon(page, 1).performClick();
        // Only chapter 1 is downloaded; chapter 2 stays at -1, so the icon acts on its own row
        // only.
        assertTrue(TestSupport.waitFor(() -> chapter(page, 1).downloadState == 8));
        File file = new File(chapter(page, 1).localPath);
        assertTrue(file.exists());
        assertEquals(-1, chapter(page, 2).downloadState);

        // A second tap on a downloaded chapter opens a confirmation dialog instead. The test finds
        // the CustomerDialogFragment whose message starts with the delete prompt and taps its
        // button2.
        icon(page, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomerDialogFragment
                    && f.getArguments().getString("message").startsWith("确认删除")) {
                f.getView().findViewById(android.R.id.button2).performClick();
            }
        }
        // The state goes back to -1 at once, while the file's removal is waited for.
        assertEquals(-1, chapter(page, 1).downloadState);
        assertTrue(TestSupport.waitFor(() -> !file.exists()));
    }

    @Test
    public void tappedChapterPlaysAndItsEndMovesToTheNext() throws Exception {
        VideoInfoFragment page = scanAudioItem(server.baseUrl() + "/duoting?i=a3001&s=7001");
        borrowAll(page);
        for (int i = 1; i < 4; i++) {
            // A MediaInfo of 3000 ms duration and no preparation delay is registered for each
            // chapter file, since the shadow player needs it to prepare and play that data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter(page, i).localPath),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // List position 2 is the second chapter, which the player records as playposition 1, its
        // index among the chapters.
        list(page).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment player = page.playerFragment;
        assertEquals(1, player.playposition);
        assertPlaying(player, chapter(page, 2));
        // The activity started MediaPlayerService with an intent. Delivering that intent to the
        // built service makes it post notification 1, whose text must be the playing chapter's
        // title.
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(chapter(page, 2).Title, shadowOf(shown).getContentText());
        // An FFT capture of the chapter puts its dots onto the visualizer's bitmap.
        shadowOf(player.mVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // The byte cast wraps: values run 0, 7, 14 up to 126, then 133 becomes -123. The
                // spectrum is therefore non-zero almost everywhere.
                for (int i = 0; i < fft.length; i++) fft[i] = (byte) (i * 7);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(player.mVisualizer).triggerDataCapture();
        assertTrue(TestSupport.waitFor(() -> {
            // VisualizerView.bmp is static. Any non-zero pixel shows the capture was drawn onto
            // it.
            Bitmap bmp = VisualizerView.bmp;
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            for (int pixel : pixels) if (pixel != 0) return true;
            return false;
        }));

        // 3100 ms of looper time passes the 3000 ms chapter end. Completion moves playback to the
        // next chapter, playposition 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, player.playposition);
        assertPlaying(player, chapter(page, 3));
    }

    @Test
    public void aChapterPickedBeforeItsDownloadPlaysFromPlayOnceDownloaded() throws Exception {
        VideoInfoFragment page = scanAudioItem(server.baseUrl() + "/duoting?i=a3001&s=7001");
        TextView button = header(page).findViewById(R.id.btn_videoinfo);
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(button.getText())));
        // After borrowing but before any download, tapping chapter 1 only shows a toast and does
        // not play.
        list(page).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先下载该章节", ShadowToast.getTextOfLatestToast());

        icon(page, 1).performClick();
        assertTrue(TestSupport.waitFor(() -> chapter(page, 1).downloadState == 8));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter(page, 1).localPath),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Once the chapter is downloaded, the player's controller view plays the chapter that was
        // picked earlier.
        page.playerFragment.getView().findViewById(R.id.controller).performClick();
        assertPlaying(page.playerFragment, chapter(page, 1));
    }

    @Test
    public void playingOnASecondPageStopsAndReleasesTheFirstPagesPlayer() throws Exception {
        String link = server.baseUrl() + "/duoting?i=a3001&s=7001";
        VideoInfoFragment first = scanAudioItem(link);
        borrowAll(first);
        for (int i = 1; i < 4; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter(first, i).localPath),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        list(first).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment firstPlayer = first.playerFragment;
        assertTrue(firstPlayer.mMediaPlayer.isPlaying());

        VideoInfoFragment second = scan(link);
        // The second page shows the same item, so its rows come back with the chapters the first
        // page already downloaded.
        assertTrue(TestSupport.waitFor(() -> list(second).getCount() == 4
                && chapter(second, 2).downloadState == 8));
        list(second).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting playback on the second page must release the first page's player and
        // visualizer, leaving both fields null.
        assertNull(firstPlayer.mMediaPlayer);
        assertNull(firstPlayer.mVisualizer);
        assertPlaying(second.playerFragment, chapter(second, 2));
    }

    @Test
    public void withNoNetworkTheBorrowedItemComesBackFromTheLocalRows() throws Exception {
        String link = server.baseUrl() + "/duoting?i=a3001&s=7001";
        VideoInfoFragment page = scanAudioItem(link);
        borrowAll(page);
        // The chapters at positions 1 to 3 are kept before the server goes away. Index 0 stays
        // unused so indexes match list positions.
        VideosChilds[] borrowed = {null, chapter(page, 1), chapter(page, 2), chapter(page, 3)};
        TestSupport.stopServer(server);
        server = null;
        // With the server stopped and no active network, the page can only be rebuilt from locally
        // stored rows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        // As the shelf opens a borrowed audio item.
        NavUtil.startVideoActivity(activity, link, "127", borrowed[1].partentID);
        VideoInfoFragment again = activity.videoInfoFragment;
        assertTrue(TestSupport.waitFor(() -> again.getView() != null && list(again).getCount() == 4));
        TextView name = header(again).findViewById(R.id.text_videoinfo_name);
        assertEquals("海边的声音", name.getText().toString());
        TextView button = header(again).findViewById(R.id.btn_videoinfo);
        assertEquals("播放", button.getText().toString());
        for (int i = 1; i < 4; i++) {
            assertEquals(borrowed[i].Title, chapter(again, i).Title);
            assertEquals(borrowed[i].localPath, chapter(again, i).localPath);
            // Each chapter must come back with its title, local path and downloaded state 8.
            assertEquals(8, chapter(again, i).downloadState);
        }
    }

    @Test
    public void aCallAnsweredAfterRingingResumesPlaybackWhenItEnds() throws Exception {
        VideoInfoFragment page = scanAudioItem(server.baseUrl() + "/duoting?i=a3001&s=7001");
        borrowAll(page);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter(page, 1).localPath),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        list(page).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment player = page.playerFragment;
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing pauses playback. Going off-hook and then idle must resume it, so a pause caused
        // by a call is undone when the call ends.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.mMediaPlayer.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mMediaPlayer.isPlaying());
    }

    @Test
    public void reopeningAnAudioItemAfterABookShowsTheAudioItemAgain() throws Exception {
        String link = server.baseUrl() + "/duoting?i=a3001&s=7001";
        // A fixed id, passed as the shelf would pass it. The page still loads its rows from the
        // link.
        String guid = "5d3c1a70-0000-4b00-8000-00000000a001";
        // As the shelf opens an audio item, then a book, then the same audio item.
        NavUtil.startVideoActivity(activity, link, "127", guid);
        shadowOf(Looper.getMainLooper()).idle();
        // Scanning a book link in between puts the book page into the shared container.
        TestSupport.scan(activity, server.link("b1001"));
        NavUtil.startVideoActivity(activity, link, "127", guid);
        shadowOf(Looper.getMainLooper()).idle();
        // The container must hold a VideoInfoFragment again, not the book page left from the scan.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.video_info_frag_container);
        assertTrue(shown instanceof VideoInfoFragment);
        assertTrue(TestSupport.waitFor(() -> list((VideoInfoFragment) shown).getCount() == 4));
    }

    @Test
    public void withNoNetworkAndNoChapterRowsTheButtonDoesNotCrash() throws Exception {
        String link = server.baseUrl() + "/duoting?i=a3001&s=7001";
        VideoInfoFragment page = scanAudioItem(link);
        TextView borrow = header(page).findViewById(R.id.btn_videoinfo);
        // The item is borrowed but nothing is downloaded, so no chapter rows are stored locally.
        borrow.performClick();
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(borrow.getText())));
        TestSupport.stopServer(server);
        server = null;
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        NavUtil.startVideoActivity(activity, link, "127", chapter(page, 1).partentID);
        VideoInfoFragment again = activity.videoInfoFragment;
        assertTrue(TestSupport.waitFor(() -> again.getView() != null
                && "播放".contentEquals(((TextView) header(again).findViewById(R.id.btn_videoinfo)).getText())));
        // With only the header in the list, tapping the button must not crash, and the list stays
        // at one entry.
        header(again).findViewById(R.id.btn_videoinfo).performClick();
        assertEquals(1, list(again).getCount());
    }

    @Test
    public void aRecreatedScreenKeepsNoLoaderOfTheOldPage() throws Exception {
        VideoInfoFragment page = scanAudioItem(server.baseUrl() + "/duoting?i=a3001&s=7001");
        TestSupport.stopServer(server);
        server = null;
        // The server is gone before recreation. The new activity's LoaderManager must hold no
        // loader under the page's layout id.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getLoaderManager().getLoader(R.layout.l_video_item));
    }

    private void assertPlaying(PlayerFragment player, VideosChilds chapter) {
        assertTrue(player.mMediaPlayer.isPlaying());
        // The shadow player's data source must be the chapter's local file, and the player's title
        // view must show the chapter's title.
        assertEquals(DataSource.toDataSource(chapter.localPath),
                shadowOf(player.mMediaPlayer).getDataSource());
        TextView title = player.getView().findViewById(R.id.selected_track_title_sp);
        assertEquals(chapter.Title, title.getText().toString());
    }

    /** Borrows the item, then downloads all its chapters, as the header button offers. */
    private void borrowAll(VideoInfoFragment page) throws Exception {
        TextView button = header(page).findViewById(R.id.btn_videoinfo);
        button.performClick();
        // The first click borrows and changes the label. The second starts downloads of every
        // chapter, and the wait ends when each reaches state 8.
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(button.getText())));
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> {
            for (int i = 1; i < 4; i++) {
                if (chapter(page, i).downloadState != 8) return false;
            }
            return true;
        }));
    }

    private View icon(VideoInfoFragment page, int position) {
        // Asks the adapter for a new row view instead of a laid-out child, so it works whether or
        // not the row is on screen.
        return list(page).getAdapter().getView(position, null, list(page)).findViewById(R.id.video_item_im);
    }

    private VideosChilds chapter(VideoInfoFragment page, int position) {
        // getItemAtPosition counts the header, so chapters are read at 1 to 3.
        return (VideosChilds) list(page).getItemAtPosition(position);
    }

    private View header(VideoInfoFragment page) {
        return list(page).getAdapter().getView(0, null, list(page));
    }

    private ListView list(VideoInfoFragment page) {
        // Needs the page's view to exist. Where the page may still be created, callers first wait
        // for getView() to be non-null.
        return (ListView) page.getView().findViewById(android.R.id.list);
    }
}
