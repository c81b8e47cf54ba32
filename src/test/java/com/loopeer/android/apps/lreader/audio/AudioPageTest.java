package com.loopeer.android.apps.lreader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LibraryServer;

/**
 * The audio page in MainActivity, reached by a scanned "duoting" link, against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {

    private LibraryServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private VideoInfoFragment scan(String link) throws Exception {
        activity.OnRightIconClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_text", link));
        TestSupport.waitFor(() -> activity.videoInfoFragment != null);
        return activity.videoInfoFragment;
    }

    private View header(VideoInfoFragment page) {
        return list(page).getAdapter().getView(0, null, list(page));
    }

    private ListView list(VideoInfoFragment page) {
        return (ListView) page.getView().findViewById(android.R.id.list);
    }

    @Test
    public void scannedAudioLinkShowsItemAndChapters() throws Exception {
        VideoInfoFragment page = scan(server.baseUrl() + "/duoting?i=a3001&s=7001");
        assertTrue(TestSupport.waitFor(() -> list(page).getCount() == 4));
        assertEquals(View.VISIBLE, activity.videoInfoFragContainer.getVisibility());
        TextView name = (TextView) page.getView().findViewById(R.id.text_videoinfo_name);
        assertEquals("海边的声音", name.getText().toString());
        VideosChilds first = (VideosChilds) list(page).getItemAtPosition(1);
        assertEquals("第一集　潮汐", first.Title);
    }

    @Test
    public void borrowAndDownloadAllFillTheChapterRows() throws Exception {
        VideoInfoFragment page = scan(server.baseUrl() + "/duoting?i=a3001&s=7001");
        assertTrue(TestSupport.waitFor(() -> list(page).getCount() == 4));
        TextView button = header(page).findViewById(R.id.btn_videoinfo);
        assertEquals("借阅", button.getText().toString());
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "下载全部".contentEquals(button.getText())));
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> {
            for (int i = 1; i < 4; i++) {
                VideosChilds c = (VideosChilds) list(page).getItemAtPosition(i);
                if (c.downloadState != 8) return false;
            }
            return true;
        }));
        for (int i = 1; i < 4; i++) {
            VideosChilds c = (VideosChilds) list(page).getItemAtPosition(i);
            System.out.println(c.Title + " " + c.localPath + " " + new java.io.File(c.localPath).length());
        }
        System.out.println("BUTTON " + button.getText());
    }
}
