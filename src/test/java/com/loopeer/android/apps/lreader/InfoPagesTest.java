/*
 * Drives the item pages end to end under Robolectric. Each test gets a LibraryServer from setUp.
 * It opens a page either by scanning a link into MainActivity or by launching BookInfoActivity or
 * MagazineInfoActivity with TestSupport.pageIntent. It then polls with TestSupport.waitFor until
 * the asynchronous load has set the button label or shown the empty view. Clicking the button
 * writes a download row through the downloads provider. The row helper reads that row back by
 * resource type, so the tests can check status, file, resource id, loan days and borrow date.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.loopeer.android.apps.lreader.ui.activities.BookInfoActivity;
import com.loopeer.android.apps.lreader.ui.activities.MagazineInfoActivity;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.providers.downloads.Downloads;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import server.LibraryServer;

/**
 * The book and magazine pages: a scanned link opens the page inside MainActivity, which loads the
 * item from the server replacement; the button follows the item's download row (borrow, read,
 * renew). BookInfoActivity and MagazineInfoActivity show the same pages as screens of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Gives each test its own directory; successWithoutRecordShowsEmptyView writes the catalogue
     * for its second server there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started before each test and stopped after it. Tests build their links from it, and
     * failedDownloadOffersRetry stops it early on purpose.
     */
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void scannedBookShowsDetailsBorrowFillsRowAndReadOpensReader() throws Exception {
        // setup runs MainActivity through its lifecycle up to resumed, so the scan handling and
        // the page container exist before scan is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.scan(main, server.link("b1001"));
        // The scanned page opens inside this container of MainActivity rather than as a new
        // activity, so its visibility tells whether the page is open.
        View page = main.videoInfoFragContainer;
        assertEquals(View.VISIBLE, page.getVisibility());
        TextView button = (TextView) page.findViewById(R.id.btn_bookinfo);
        // The test waits for the first label before reading the text fields, treating that label
        // as the sign that the item has loaded.
        assertTrue(TestSupport.waitFor(() -> "借阅".contentEquals(button.getText())));
        assertEquals("灯塔守望人", TestSupport.text(page, R.id.text_bookinfo_name));
        String subtitle = TestSupport.text(page, R.id.text_bookinfo_subtitle);
        // Only a prefix is compared, because the subtitle ends with the file size line, whose
        // value depends on the served file.
        assertTrue(subtitle, subtitle.startsWith("作者：林远\n类别：小说\n出版社信息：北岬文艺出版社\n来自：北岬市图书馆\n文件大小："));
        assertTrue(TestSupport.text(page, R.id.text_bookinfo_note).contains("守望人，和一个风暴之夜的故事。\n短篇小说"));

        // Clicking starts the borrow; the test treats the switch to the next label as the sign
        // that the row has finished, and checks that below.
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "阅读".contentEquals(button.getText())));
        try (Cursor row = row("book")) {
            assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, row.getInt(1));
            // The downloaded file must match the served book file as UTF-8 text, and the row must
            // record a 30-day loan.
            assertEquals(Files.readString(Paths.get("stubs/server/data/books/b1001.txt"), StandardCharsets.UTF_8),
                    Files.readString(Paths.get(row.getString(2)), StandardCharsets.UTF_8));
            assertEquals(30, row.getInt(4));
            // A second click on a finished row opens FBReader instead of borrowing again. The
            // reader gets the row's file path and id; the default of -1 makes a missing id fail
            // the check.
            button.performClick();
            Intent reader = shadowOf(main).getNextStartedActivity();
            assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
            assertEquals(row.getString(2), reader.getStringExtra(FBReader.EXTRA_PATH));
            assertEquals(row.getLong(0), reader.getLongExtra(FBReader.EXTRA_DOWNLOAD_ID, -1));
        }

        // The title bar's left view closes the page and hides the container again.
        page.findViewById(R.id.view_titlebar_left).performClick();
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void scannedMagazineShowsArticlesAndBorrowTurnsButtonToRead() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.scan(main, server.link("m2001"));
        // The magazine page is a ListView whose header holds the same views as the book page, so
        // the button and texts are looked up through the list.
        ListView list = (ListView) main.videoInfoFragContainer.findViewById(android.R.id.list);
        TextView button = (TextView) list.findViewById(R.id.btn_bookinfo);
        assertTrue(TestSupport.waitFor(() -> "借阅".contentEquals(button.getText())));
        assertEquals("城市漫步", TestSupport.text(list, R.id.text_bookinfo_name));
        assertTrue(TestSupport.text(list, R.id.text_bookinfo_subtitle).startsWith("分类：人文地理\n期数：2015年第3期\n来自：北岬市图书馆"));
        // One header plus four article rows gives 5. Position 2 is the second article, because the
        // header takes position 0.
        assertEquals(1 + 4, list.getAdapter().getCount());
        assertEquals("老街的早晨", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());

        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "阅读".contentEquals(button.getText())));
        try (Cursor row = row("magazine")) {
            // The row must carry this resource id. The file only has to be non-empty, since its
            // contents are not compared here.
            assertEquals("5d3c1a70-0000-4b00-8000-00000000m001", row.getString(3));
            assertTrue(new File(row.getString(2)).length() > 0);
        }
    }

    /** MagazineInfoActivity hands its header no fragment; a borrow there must still follow its row. */
    @Test
    public void magazineScreenOfItsOwnBorrows() throws Exception {
        // pageIntent builds the intent that hands the link to the activity; setup then starts the
        // load.
        Activity activity = Robolectric.buildActivity(MagazineInfoActivity.class,
                TestSupport.pageIntent(MagazineInfoActivity.class, server.link("m2002"))).setup().get();
        TextView button = (TextView) activity.findViewById(R.id.btn_bookinfo);
        assertTrue(TestSupport.waitFor(() -> "借阅".contentEquals(button.getText())));
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "阅读".contentEquals(button.getText())));
    }

    @Test
    public void unknownItemShowsServersMessage() throws Exception {
        // Swapping only the id keeps the link's form and port, while naming an item the server
        // does not know.
        String link = server.link("b1001").replace("b1001", "b9999");
        Activity activity = Robolectric.buildActivity(BookInfoActivity.class,
                TestSupport.pageIntent(BookInfoActivity.class, link)).setup().get();
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        assertTrue(TestSupport.waitFor(() -> empty.isShown()));
        // The empty view shows the server's own message with the requested id, not the generic
        // network error.
        assertEquals("图书不存在：b9999", empty.getText().toString());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        Activity activity = Robolectric.buildActivity(BookInfoActivity.class,
                TestSupport.pageIntent(BookInfoActivity.class, server.link("b1002"))).setup().get();
        TextView button = (TextView) activity.findViewById(R.id.btn_bookinfo);
        assertTrue(TestSupport.waitFor(() -> "借阅".contentEquals(button.getText())));
        // Stopping the server after the item has loaded makes the download fail, so the button
        // must switch to its retry label.
        server.stop();
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "下载失败，重试".contentEquals(button.getText())));
    }

    @Test
    public void expiredLoanShowsRenewAndRenewingBorrowsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(BookInfoActivity.class,
                TestSupport.pageIntent(BookInfoActivity.class, server.link("b1001"))).setup().get();
        TextView button = (TextView) activity.findViewById(R.id.btn_bookinfo);
        assertTrue(TestSupport.waitFor(() -> "借阅".contentEquals(button.getText())));
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "阅读".contentEquals(button.getText())));

        long borrowed;
        try (Cursor row = row("book")) {
            // Only the id is kept; it addresses the row in the provider update below.
            borrowed = row.getLong(0);
        }
        ContentValues values = new ContentValues();
        // Backdating the borrow date by 31 days puts it past the 30-day loan seen in the first
        // test. The page must react to the provider change alone, with no click, and offer
        // renewal.
        values.put(Downloads.Impl.COLUMN_BORROW_DATE, System.currentTimeMillis() - 31 * TimeDateUtils.DAY_MILLIS);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, borrowed), values, null, null);
        assertTrue(TestSupport.waitFor(() -> "续借".contentEquals(button.getText())));

        // Taken before the click, so the renewed borrow date can be checked to be no earlier than
        // the moment renewal was asked for.
        long asked = System.currentTimeMillis();
        button.performClick();
        // Idling the main looper lets the confirmation dialog show before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("借阅已到期，是否续借？", TestSupport.text(dialog.getWindow().getDecorView(), android.R.id.message));
        // button1 is the dialog's positive button, which confirms the renewal.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(TestSupport.waitFor(() -> "阅读".contentEquals(button.getText())));
        try (Cursor row = row("book")) {
            // Renewal updates the same row instead of adding one. The count stays 1, the borrow
            // date moves forward and the status is successful again.
            assertEquals(1, row.getCount());
            assertTrue(row.getLong(5) >= asked);
            assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, row.getInt(1));
        }
    }

    /** A success that carries no book record leaves the page and the screen on their empty view. */
    @Test
    public void successWithoutRecordShowsEmptyView() throws Exception {
        Path data = folder.getRoot().toPath();
        // The catalogue has only a name entry for b1009. It is written before the server starts,
        // so the server finds it in its data directory.
        Files.write(data.resolve("catalogue.properties"), "book.b1009.name=x\n".getBytes(StandardCharsets.UTF_8));
        LibraryServer listed = LibraryServer.start(data, 0);
        try {
            Activity activity = Robolectric.buildActivity(BookInfoActivity.class,
                    TestSupport.pageIntent(BookInfoActivity.class, listed.link("b1009"))).setup().get();
            View empty = activity.findViewById(android.R.id.empty);
            assertTrue(TestSupport.waitFor(() -> empty.isShown()));
            // With no server message to show, BookInfoActivity falls back to the app's
            // network_error string.
            assertEquals(activity.getString(R.string.network_error), ((TextView) empty).getText().toString());

            // The same link scanned in MainActivity must leave the embedded page on its empty view
            // as well.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.scan(main, listed.link("b1009"));
            View pageEmpty = main.videoInfoFragContainer.findViewById(android.R.id.empty);
            assertTrue(TestSupport.waitFor(() -> pageEmpty.isShown()));
        } finally {
            // Stopped in finally, because tearDown only stops the shared server.
            listed.stop();
        }
    }

    /**
     * Leaving MainActivity while a scanned book's, magazine's or audio item's page still waits for
     * the server: the request queue is held until the activity is gone.
     */
    @Test
    public void leavingBeforeTheAnswerArrives() throws Exception {
        // All three pages share one application-wide queue. The listener counts each request that
        // the queue reports finished.
        RequestQueue queue = LReaderApplication.getInstance().getAppRequestQueue();
        AtomicInteger answered = new AtomicInteger();
        queue.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> answered.incrementAndGet());
        for (String id : new String[] {"b1001", "m2001", "a3001"}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Stopping the queue before the scan holds the page's request unsent until the
            // activity has been paused, stopped and destroyed.
            queue.stop();
            TestSupport.scan(controller.get(), server.link(id));
            controller.pause().stop().destroy();
            // Read after destroy and before the restart, so only the held request can raise the
            // count. The count must still rise, meaning the request completes even though its
            // activity is gone.
            int before = answered.get();
            queue.start();
            assertTrue(TestSupport.waitFor(() -> answered.get() > before));
        }
    }

    /** The only download row of the type: 0 id, 1 status, 2 file, 3 resource id, 4 loan days, 5 borrow date. */
    private static Cursor row(String type) {
        // Filters only by resource type, so if a type had several rows, the first row the provider
        // returns would be used.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.LOOPEER_CONTENT_URI,
                new String[] {Downloads.Impl._ID, Downloads.Impl.COLUMN_STATUS, Downloads.Impl._DATA,
                        Downloads.Impl.COLUMN_RESOURCE_ID, Downloads.Impl.COLUMN_EXPIRED_DAY,
                        Downloads.Impl.COLUMN_BORROW_DATE},
                Downloads.Impl.COLUMN_RESOURCE_TYPE + "=?", new String[] {type}, null);
        // Fails the test when no row of that type exists. It also positions the cursor, so callers
        // read columns directly and must close the cursor themselves.
        assertTrue(cursor.moveToFirst());
        return cursor;
    }
}
