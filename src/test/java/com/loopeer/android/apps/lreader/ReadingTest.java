/*
 * Drives reading under Robolectric. Books borrowed from the per-test LibraryServer are downloaded
 * through DownloadUtil until their downloads-provider row reports success. The shelf in
 * MainActivity is then read by walking its view tree for ShelfGridItemView cells. Tapping a cell
 * starts FBReader, whose page text and page counter are checked while the shelf's percentage label
 * follows. The shelf reloads on worker threads, so shelf look-ups go through awaitEquals. The
 * other two tests build FBReader from an intent directly and call the folder Observer's onEvent by
 * hand.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.FileObserver;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.providers.downloads.Downloads;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.Observer;
import org.geometerplus.android.fbreader.util.FBReaderUtil;
import org.geometerplus.fbreader.book.BookCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.LibraryServer;

/**
 * Reading a borrowed book: the shelf opens it in the reader, the pages read come back to the shelf
 * as its read percentage, a selection is highlighted through the popup, and the Observer of a
 * watched folder keeps the book collection in line with its files.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Gives each test a fresh directory for the book file and the watched folder. The directory is
     * deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
    public void openingABookFromTheShelfShowsItsTextAndTurningPagesShowsTheReadPercentage() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        borrowAndWait(main.get(), "b1001");
        borrowAndWait(main.get(), "b1002");
        // b1002 was borrowed last, and its title is expected first on the shelf before any book
        // has been read.
        awaitEquals("园艺小札", () -> firstTitle(main));

        FBReader reader = openFromShelf(main, "灯塔守望人");
        String page = text(reader, android.R.id.text1);
        assertTrue(page, page.startsWith("灯塔守望人"));
        assertTrue(Files.readString(Paths.get("stubs/server/data/books/b1001.txt")).startsWith(page));
        // The counter reads current/total, so the book has three pages. The shelf's 33% is 1 of 3
        // pages with the fraction dropped; after button2 turns a page, 2 of 3 (66.7) shows as 66%.
        assertEquals("1/3", text(reader, android.R.id.text2));
        awaitEquals("33%", () -> text(cell(main, "灯塔守望人"), R.id.text_shelf_grid_progress));
        reader.findViewById(android.R.id.button2).performClick();
        assertEquals("2/3", text(reader, android.R.id.text2));
        awaitEquals("66%", () -> text(cell(main, "灯塔守望人"), R.id.text_shelf_grid_progress));
        // A book that was never opened has its progress label hidden entirely rather than showing
        // 0%.
        assertEquals(View.GONE, cell(main, "园艺小札").findViewById(R.id.text_shelf_grid_progress).getVisibility());

        // After b1001 has been read, the recently-read sort must move its title to the front.
        main.get().findViewById(R.id.view_sort_recently_item).performClick();
        awaitEquals("灯塔守望人", () -> firstTitle(main));
    }

    @Test
    public void highlightingSelectedTextShowsThePopupWithThatText() throws Exception {
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), "海每天都不一样。你看久了就知道".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FBReaderUtil.startReader(host, 7, book.getPath(), 1, false, null);
        // Robolectric only records started activities. The test takes the intent that FBReaderUtil
        // asked for and builds FBReader from it itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
        TextView page = reader.findViewById(android.R.id.text1);

        // Selects the first seven characters, up to the full stop. button3 then opens the popup,
        // whose text_content must hold exactly that selection.
        Selection.setSelection((Spannable) page.getText(), 0, 7);
        reader.findViewById(android.R.id.button3).performClick();

        assertEquals("海每天都不一样", text(reader, R.id.text_content));
        reader.findViewById(R.id.text_submit).performClick();
        // Submitting closes the popup, so its view is gone. It leaves a single background span
        // over the selected range, ending at offset 7.
        assertNull(reader.findViewById(R.id.text_content));
        // 0 to 15 covers the whole text: 7 characters, the full stop and 7 more.
        BackgroundColorSpan[] marks = ((Spanned) page.getText()).getSpans(0, 15, BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(7, ((Spanned) page.getText()).getSpanEnd(marks[0]));
    }

    @Test
    public void observerRescanFollowsFilesAddedToAndRemovedFromTheFolder() throws Exception {
        File folder = tmp.newFolder("books");
        BookCollection collection = new BookCollection();
        Observer observer = new Observer(folder.getPath(), collection);
        File added = new File(folder, "b.txt");

        // Each step changes the folder first and only then delivers the event, as FileObserver
        // would. The observer's rescan sees the folder as it now is, and the collection holds full
        // file paths.
        Files.write(added.toPath(), new byte[] {1});
        observer.onEvent(FileObserver.CLOSE_WRITE, "b.txt");
        assertEquals(Collections.singleton(added.getPath()), collection.getPaths());

        assertTrue(added.delete());
        observer.onEvent(FileObserver.DELETE, "b.txt");
        assertTrue(collection.getPaths().isEmpty());

        File moved = new File(folder, "c.txt");
        Files.write(moved.toPath(), new byte[] {1});
        // A move-in event whose mask also carries an extra high bit must still add the file.
        observer.onEvent(FileObserver.MOVED_TO | 0x40000000, "c.txt");
        assertEquals(Collections.singleton(moved.getPath()), collection.getPaths());
    }

    private void borrowAndWait(MainActivity activity, String id) throws Exception {
        // Fetches the borrow answer straight from the server and hands it to DownloadUtil with an
        // empty completion callback. It then waits until the downloads-provider row keyed by the
        // book's guid reports STATUS_SUCCESSFUL.
        BookDownload bookDownload = TestSupport.borrowAnswer(server, id, BookDownload.class);
        DownloadUtil.downloadBook(activity, bookDownload, () -> { });
        assertTrue(TestSupport.waitFor(() -> status(bookDownload.bookInfo.guid) == Downloads.Impl.STATUS_SUCCESSFUL));
    }

    private static int status(String guid) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.LOOPEER_CONTENT_URI, new String[] {Downloads.Impl.COLUMN_STATUS},
                Downloads.Impl.COLUMN_RESOURCE_ID + "=?", new String[] {guid}, null)) {
            // Returns -1 while no row matches the guid yet, which keeps waitFor polling.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Lets the shelf reload, taps the cell with the title and starts the reader it asks for. */
    private FBReader openFromShelf(ActivityController<MainActivity> main, String title) throws Exception {
        awaitEquals(title, () -> text(cell(main, title), R.id.text_shelf_title));
        cell(main, title).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FBReader.class, intent).setup().get();
    }

    /** The shelf reloads on worker threads: waits until actual gives expected, then asserts it. */
    private static void awaitEquals(String expected, Callable<String> actual) throws Exception {
        // While the shelf is still loading, a missing cell (AssertionError) or an empty list
        // (IndexOutOfBoundsException) counts as not ready yet. waitFor's result is ignored, so
        // after ten seconds the final call reports the real mismatch or rethrows.
        TestSupport.waitFor(() -> {
            try {
                return expected.equals(actual.call());
            } catch (AssertionError | IndexOutOfBoundsException e) {
                return false;
            }
        });
        assertEquals(expected, actual.call());
    }

    private String firstTitle(ActivityController<MainActivity> main) {
        // Takes index 0 of the visible cells. On an empty shelf this throws
        // IndexOutOfBoundsException, which awaitEquals absorbs while waiting.
        return text(cells(main).get(0), R.id.text_shelf_title);
    }

    private ShelfGridItemView cell(ActivityController<MainActivity> main, String title) {
        List<ShelfGridItemView> cells = cells(main);
        for (ShelfGridItemView cell : cells) {
            if (title.equals(text(cell, R.id.text_shelf_title))) {
                return cell;
            }
        }
        // This AssertionError is what awaitEquals catches while the wanted cell has not appeared
        // yet.
        throw new AssertionError("no shelf cell " + title + " among " + cells.size());
    }

    /** The cells of the shelf page on screen, in their order, once the shelf has reloaded. */
    private List<ShelfGridItemView> cells(ActivityController<MainActivity> main) {
        List<ShelfGridItemView> cells = new ArrayList<>();
        // Two rounds of half a second of looper time, each followed by a 480 x 800 layout, let
        // posted reloads run before the tree is walked.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TestSupport.layOut(main.get());
        }
        collect(main.get().getWindow().getDecorView(), cells);
        // Cells on pages off screen or hidden are dropped, so order and look-ups see only what is
        // shown.
        cells.removeIf(cell -> !cell.isShown());
        return cells;
    }

    /**
     * Depth-first walk in child order. A ShelfGridItemView is collected without descending into
     * it, and other groups are searched child by child.
     */
    private static void collect(View view, List<ShelfGridItemView> cells) {
        if (view instanceof ShelfGridItemView) {
            cells.add((ShelfGridItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private static String text(Object root, int id) {
        // Accepts a view or an activity. For an activity, the search starts at its window's decor
        // view.
        return TestSupport.text(root instanceof View ? (View) root : ((Activity) root).getWindow().getDecorView(), id);
    }
}
