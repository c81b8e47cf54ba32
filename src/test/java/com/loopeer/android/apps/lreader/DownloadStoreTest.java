/*
 * Each test gets a fresh local library server and a Robolectric FragmentActivity, and reads the
 * download rows through that activity's ContentResolver. Borrow answers come from the server and
 * are passed to DownloadUtil.downloadBook. The tests then poll the row's status with
 * TestSupport.waitFor, which idles the main looper between checks so that main-thread callbacks
 * and loaders get to run. Every helper needs setUp to have run first, because setUp assigns
 * resolver.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.loopeer.android.providers.downloads.Downloads;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.LibraryServer;

/**
 * The download store: borrowing writes a row that the shelf lists and that is fetched to disk;
 * pause, resume and delete act on the row; the loan rules at their edges (ShelfManagerTest clears
 * expired items through the drawer).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {

    private static final long DAY = TimeDateUtils.DAY_MILLIS;
    /**
     * This is resolved against the working directory. It is the folder the server replacement
     * serves, so the expected bytes are read from the same files the app downloads.
     */
    private static final Path DATA = Paths.get("stubs/server/data");

    /**
     * Started on a free port in setUp and stopped in tearDown, so no server state carries from one
     * test to the next.
     */
    private LibraryServer server;
    private FragmentActivity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server, this sets the lreader.server property that tearDown's
        // stopServer clears.
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume, so its context and resolver
        // are ready to use.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        resolver = activity.getContentResolver();
    }

    @After
    public void tearDown() {
        // stopServer accepts null, so a setUp that failed before the server existed still tears
        // down.
        TestSupport.stopServer(server);
    }

    private BookDownload borrowBook(String id) throws Exception {
        // GETs server.link(id) with client parameters appended and parses the JSON answer with
        // Gson.
        return TestSupport.borrowAnswer(server, id, BookDownload.class);
    }

    private static Uri row(long id) {
        return ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id);
    }

    private long rowId(String resourceType, String resourceId) {
        // Matches the row on its resource_type and resource_id columns; the tests pass "book" and
        // the borrowed book's guid.
        Cursor c = resolver.query(Downloads.Impl.LOOPEER_CONTENT_URI, new String[] {"_id"},
                "resource_type=? AND resource_id=?", new String[] {resourceType, resourceId}, null);
        try {
            // Gives -1 when no row matches, which the delete test relies on.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private File file(long id) {
        // _data holds the local path the download writes to.
        Cursor c = resolver.query(row(id), new String[] {"_data"}, null, null, null);
        try {
            // The moveToFirst result is not checked, so call this only while the row exists; the
            // pause test fetches the file before deleting the row for this reason.
            c.moveToFirst();
            return new File(c.getString(0));
        } finally {
            c.close();
        }
    }

    private void waitForStatus(final long id, final int status) throws Exception {
        // waitFor gives up after ten seconds; a -1 in the message means the row disappeared rather
        // than stalled.
        if (!TestSupport.waitFor(() -> TestSupport.status(id) == status)) {
            fail("status " + TestSupport.status(id) + " instead of " + status);
        }
    }

    @Test
    public void borrowingABookPutsItsRowOnTheShelfAndItsFileOnDisk() throws Exception {
        BookDownload book = borrowBook("b1001");
        final AtomicBoolean started = new AtomicBoolean();
        // started is asserted right after the call, so the start callback has to run before
        // downloadBook returns.
        DownloadUtil.downloadBook(activity, book, () -> started.set(true));
        assertTrue(started.get());
        waitForStatus(rowId("book", book.bookInfo.guid), Downloads.Impl.STATUS_SUCCESSFUL);

        // Lists the "book" rows that the shelf shows.
        Loader<Cursor> loader = ShelfListAdapter.createLoader(activity, "book", 0, null);
        final AtomicReference<Cursor> shelf = new AtomicReference<Cursor>();
        // The cursor only arrives once waitFor idles the main looper.
        loader.registerListener(0, (l, cursor) -> shelf.set(cursor));
        loader.startLoading();
        assertTrue(TestSupport.waitFor(() -> shelf.get() != null));
        assertTrue(shelf.get().moveToFirst());
        DownloadItem item = DownloadItem.toDownloadItem(shelf.get());
        assertEquals(1, shelf.get().getCount());
        assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, item.status);
        // These values come from the catalogue entry for b1001.
        assertEquals("灯塔守望人", item.title);
        assertEquals(30, item.mExpiredDay);
        // The borrow date is stamped when the download starts, so it lies within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - item.mBorrowDate) < 60_000);
        assertTrue(item.customerData.contains(book.bookInfo.guid));
        byte[] served = Files.readAllBytes(DATA.resolve("books/b1001.txt"));
        // The downloaded file must match the served file byte for byte, and its length must match
        // totalBytes.
        assertArrayEquals(served, Files.readAllBytes(Paths.get(item.fileName)));
        assertEquals(served.length, item.totalBytes);
        // The next borrow request tells the server how many books this unit lent.
        assertEquals(1, DownloadUtil.getDownloadCount("book", "127"));
        loader.reset();
    }

    @Test
    public void pauseResumeAndDeleteActOnTheRow() throws Exception {
        // The book's address is put behind a gate that answers only when the test opens it, so
        // the row is caught while it is running.
        final byte[] served = Files.readAllBytes(DATA.resolve("books/b1002.txt"));
        // A latch that holds the gated handler until the test counts it down.
        final CountDownLatch gate = new CountDownLatch(1);
        // Port 0 picks a free port. Only this book is gated; the borrow answer still comes from
        // the library server.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", ex -> {
            try {
                // The handler waits at most ten seconds and then answers anyway, so a missed
                // countDown cannot hang the handler thread.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(200, served.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(served);
            }
        });
        // A cached pool keeps a blocked handler from stalling further requests, such as the one
        // the resume makes.
        held.setExecutor(Executors.newCachedThreadPool());
        held.start();
        try {
            BookDownload book = borrowBook("b1002");
            // The address is rewritten before downloadBook, so the new row points at the gated
            // server.
            book.bookInfo.downloadUrl = "http://127.0.0.1:" + held.getAddress().getPort() + "/b1002.txt";
            DownloadUtil.downloadBook(activity, book, () -> { });
            long id = rowId("book", book.bookInfo.guid);
            // The transfer is now blocked on the gate, so the row stays RUNNING long enough to
            // pause it.
            waitForStatus(id, Downloads.Impl.STATUS_RUNNING);

            // Fetched before markRowDeleted, while the row still exists.
            final File file = file(id);
            DownloadUtil downloads = new DownloadUtil(activity);
            downloads.pauseDownload(id);
            // Pausing updates the status at once, with no need to wait.
            assertEquals(Downloads.Impl.STATUS_PAUSED, TestSupport.status(id));
            // The transfer that was under way ends without marking the paused row.
            gate.countDown();
            // Waits until no DownloadThread frame is on any thread's stack. The status check that
            // follows can then no longer race the old transfer.
            assertTrue(TestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream()
                    .flatMap(Arrays::stream)
                    .noneMatch(frame -> frame.getClassName().endsWith("downloads.DownloadThread"))));
            assertEquals(Downloads.Impl.STATUS_PAUSED, TestSupport.status(id));

            // The gate is already open, so the resumed request is answered at once.
            downloads.resumeDownload(id);
            waitForStatus(id, Downloads.Impl.STATUS_SUCCESSFUL);
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));

            downloads.markRowDeleted(id);
            assertEquals(-1, rowId("book", book.bookInfo.guid));
            assertFalse(file.exists());
        } finally {
            // Counted down again in case the test failed before the earlier countDown, which
            // releases the blocked handler.
            gate.countDown();
            held.stop(0);
        }
    }

    @Test
    public void withWifiOnlyOnAndNoWifiABorrowWaitsPausedUntilResumed() throws Exception {
        // Robolectric's network is mobile data.
        PrefUtils.markWifiAutoDownload(activity, true);
        BookDownload book = borrowBook("b1001");
        DownloadUtil.downloadBook(activity, book, () -> { });
        long id = rowId("book", book.bookInfo.guid);
        // The row is PAUSED as soon as downloadBook returns, with no waiting.
        assertEquals(Downloads.Impl.STATUS_PAUSED, TestSupport.status(id));

        // An explicit resume starts the download despite the Wi-Fi-only setting.
        new DownloadUtil(activity).resumeDownload(id);
        waitForStatus(id, Downloads.Impl.STATUS_SUCCESSFUL);
    }

    @Test
    public void resumingARowPausedAfterItsLastBytesCompletesIt() throws Exception {
        BookDownload book = borrowBook("b1001");
        DownloadUtil.downloadBook(activity, book, () -> { });
        long id = rowId("book", book.bookInfo.guid);
        waitForStatus(id, Downloads.Impl.STATUS_SUCCESSFUL);
        // A pause that lands after the last buffer is written leaves a whole file behind.
        ContentValues paused = new ContentValues();
        // Writing PAUSED straight into a row that has finished imitates a pause arriving after the
        // final write.
        paused.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED);
        resolver.update(row(id), paused, null, null);

        new DownloadUtil(activity).resumeDownload(id);
        waitForStatus(id, Downloads.Impl.STATUS_SUCCESSFUL);
        // After the resume, the file still equals the served bytes, with nothing lost or doubled.
        assertArrayEquals(Files.readAllBytes(DATA.resolve("books/b1001.txt")),
                Files.readAllBytes(file(id).toPath()));
    }

    @Test
    public void aLoanRunsOutAfterItsDaysAndZeroDaysIsNoLimit() {
        long now = System.currentTimeMillis();
        // Borrowed one minute short of 30 days on a 30-day loan, so not yet expired. The
        // one-minute margin also covers the time between now and each method reading the clock.
        assertFalse(Utilities.expiredDay(now - 30 * DAY + 60_000, 30));
        // Borrowed exactly 30 days ago, so it counts as expired: the limit itself is reached.
        assertTrue(Utilities.expiredDay(now - 30 * DAY, 30));
        // A limit of 0 days never expires, even after 3650 days.
        assertFalse(Utilities.expiredDay(now - 3650 * DAY, 0));

        // A loan made just now has all 30 days left.
        assertEquals(30, TimeDateUtils.getExpiredDay(now, 30));
        // One minute short of 30 days gives 1, so the part-day that remains counts as a whole day.
        assertEquals(1, TimeDateUtils.getExpiredDay(now - 30 * DAY + 60_000, 30));
        assertEquals(0, TimeDateUtils.getExpiredDay(now - 30 * DAY, 30));
        // A 0-day limit reports 0 days left, without any expiry.
        assertEquals(0, TimeDateUtils.getExpiredDay(now - 3650 * DAY, 0));
    }
}
