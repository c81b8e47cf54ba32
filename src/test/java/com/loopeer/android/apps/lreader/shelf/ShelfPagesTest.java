/*
 * Tests the main screen's shelf pages and the shelf manager's shelf. Page 0 lists every item,
 * pages 1 to 3 the magazines, books and video-type items. It covers which rows each page lists,
 * sorting and search, what survives a restart, download control from a cell, and how cells answer
 * taps. Rows are written to the download store through Shelves.borrow and Shelves.set and the
 * shelves reload them by themselves, so every check waits through awaitTitles or Shelves.waitFor
 * while the main looper runs. Several tests rebind one cell view to another item through recycle,
 * the way a scrolling list reuses views, to check that nothing of the old item stays with it.
 */
package com.loopeer.android.apps.lreader.shelf;

import static com.loopeer.android.apps.lreader.TestSupport.status;
import static com.loopeer.android.apps.lreader.shelf.Shelves.awaitTitles;
import static com.loopeer.android.apps.lreader.shelf.Shelves.borrow;
import static com.loopeer.android.apps.lreader.shelf.Shelves.cell;
import static com.loopeer.android.apps.lreader.shelf.Shelves.cells;
import static com.loopeer.android.apps.lreader.shelf.Shelves.choosePage;
import static com.loopeer.android.apps.lreader.shelf.Shelves.daysAgo;
import static com.loopeer.android.apps.lreader.shelf.Shelves.page;
import static com.loopeer.android.apps.lreader.shelf.Shelves.press;
import static com.loopeer.android.apps.lreader.shelf.Shelves.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.providers.downloads.Downloads;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfPagesTest {

    private ActivityController<MainActivity> start() {
        // Started through Shelves, so teardown destroys it.
        return Shelves.start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Shelves.destroyStarted();
    }

    @Test
    public void borrowedItemsShowOnTheirPagesAndOnAll() throws Exception {
        MainActivity a = start().get();
        // An empty shelf shows the add view, which must open the scan screen.
        View add = page(a, 0).getView().findViewById(R.id.view_shelf_add);
        // The shelf loads after start, so the add view shows only once the looper has run.
        assertTrue(Shelves.waitFor(add::isShown));
        add.performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        borrow(a, "book", "Book A", 30);
        borrow(a, "magazine", "Mag A", 15);
        borrow(a, "video", "Audio A", 7);
        awaitTitles(page(a, 0), "Audio A", "Mag A", "Book A");
        choosePage(a, 1);
        awaitTitles(page(a, 1), "Mag A");
        choosePage(a, 2);
        awaitTitles(page(a, 2), "Book A");
        choosePage(a, 3);
        awaitTitles(page(a, 3), "Audio A");
        // The bottom bar's title follows the chosen page; the expected string is the audio page's
        // label.
        assertEquals("音频", ((TextView) a.findViewById(R.id.segmented)).getText().toString());
    }

    /** Download order: Gamma, Beta, Alpha; read last: Alpha, Gamma; loan left: Beta (none), Alpha, Gamma. */
    private void borrowThreeBooks(MainActivity a) {
        long alpha = borrow(a, "book", "Alpha", 30);
        borrow(a, "book", "Beta", 0);
        // Beta gets no read date; the two dates set next are plain numbers, enough to order Alpha
        // before Gamma.
        long gamma = borrow(a, "book", "Gamma", 5);
        set(alpha, Downloads.Impl.COLUMN_RECENTLY_DATE, 2000);
        set(gamma, Downloads.Impl.COLUMN_RECENTLY_DATE, 1000);
    }

    @Test
    public void sortAndSearchChangeTheOrderAndTheRows() throws Exception {
        MainActivity a = start().get();
        borrowThreeBooks(a);
        choosePage(a, 2);
        // Without a sort choice the books are listed newest download first.
        awaitTitles(page(a, 2), "Gamma", "Beta", "Alpha");

        // The sort button opens the sort panel, whose items pick the order.
        a.findViewById(R.id.view_searchbar_sort).performClick();
        assertTrue(a.findViewById(R.id.wrapper_sort).isShown());
        a.findViewById(R.id.view_sort_recently_item).performClick();
        // Recently read: Alpha at 2000 before Gamma at 1000, and Beta, with no date, last.
        awaitTitles(page(a, 2), "Alpha", "Gamma", "Beta");
        a.findViewById(R.id.view_searchbar_sort).performClick();
        a.findViewById(R.id.view_sort_remaining_item).performClick();
        // Remaining loan: Beta, with zero days, comes first.
        awaitTitles(page(a, 2), "Beta", "Alpha", "Gamma");

        EditText search = (EditText) a.findViewById(R.id.edit_search);
        // Search matches part of the title: only Gamma contains "mm".
        search.setText("mm");
        awaitTitles(page(a, 2), "Gamma");
        // An empty search brings every row back in the chosen sort.
        search.setText("");
        awaitTitles(page(a, 2), "Beta", "Alpha", "Gamma");
        choosePage(a, 0);
        // Searching on the all page filters it too: only Alpha contains "ph".
        search.setText("ph");
        awaitTitles(page(a, 0), "Alpha");
    }

    @Test
    public void aSortStaysWithItsOwnShelfAfterARestart() throws Exception {
        ActivityController<MainActivity> controller = start();
        borrowThreeBooks(controller.get());
        choosePage(controller.get(), 2);
        controller.get().findViewById(R.id.view_searchbar_sort).performClick();
        controller.get().findViewById(R.id.view_sort_remaining_item).performClick();
        awaitTitles(page(controller.get(), 2), "Beta", "Alpha", "Gamma");
        // Ends the activity fully, so the next start must read the sort back from what was stored.
        controller.pause().stop().destroy();

        MainActivity a = start().get();
        awaitTitles(page(a, 2), "Beta", "Alpha", "Gamma");
        a.findViewById(R.id.view_searchbar_sort).performClick();
        // The sort panel marks the remaining-loan choice as the current one.
        assertTrue(a.findViewById(R.id.image_sort_remaining).isShown());
        choosePage(a, 0);
        // The all page keeps the default order, so the sort belongs only to the book shelf.
        awaitTitles(page(a, 0), "Gamma", "Beta", "Alpha");
    }

    @Test
    public void theLastPageAndTheLayoutStyleAreRemembered() throws Exception {
        ActivityController<MainActivity> main = start();
        choosePage(main.get(), 2);
        main.pause().stop().destroy();
        // The page index stored on leaving comes back as the pager's current item.
        assertEquals(2, ((ViewPager) start().get().findViewById(R.id.viewpager)).getCurrentItem());

        // Started without an intent, the manager still shows a shelf, used here to check the
        // layout toggle.
        ActivityController<ShelfManagerActivity> manager = Shelves.start(ShelfManagerActivity.class, null);
        borrow(manager.get(), "book", "Book A", 30);
        ShelfFragment shelf = (ShelfFragment) manager.get().getSupportFragmentManager().findFragmentByTag("shelf_fragment");
        awaitTitles(shelf, "Book A");
        // Switches from grid to list; cells() reads whichever of the two is visible.
        shelf.onLayoutTogglePressed();
        awaitTitles(shelf, "Book A");
        assertTrue(cells(shelf) instanceof ListView);
        manager.pause().stop().destroy();
        // A new manager opens in the list again, so the choice was stored.
        shelf = (ShelfFragment) Shelves.start(ShelfManagerActivity.class, null).get()
                .getSupportFragmentManager().findFragmentByTag("shelf_fragment");
        awaitTitles(shelf, "Book A");
        assertTrue(cells(shelf) instanceof ListView);
    }

    /**
     * Returns the resource id the action icon was made from, which tells the pause icon from the
     * start icon.
     */
    private static int actionIcon(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.image_shelf_action_unfinished)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapsPauseAndResumeADownloadAndALongPressDeletesIt() throws Exception {
        // The server serves the book's file, so a resumed download can finish.
        LibraryServer server = TestSupport.startServer();
        try {
            MainActivity a = start().get();
            long id = borrow(a, "book", "Book A", 30);
            // Next, the row is made to look like a running download of the server's book file at
            // 100 of 1000 bytes, saving to this file.
            File file = new File(a.getFilesDir(), "b1001.txt");
            set(id, Downloads.Impl.COLUMN_URI, server.baseUrl() + "/files/books/b1001.txt",
                    Downloads.Impl._DATA, file.getPath(), Downloads.Impl.COLUMN_TOTAL_BYTES, 1000,
                    Downloads.Impl.COLUMN_CURRENT_BYTES, 100, Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
            Fragment all = page(a, 0);
            // A running download shows the pause icon.
            assertTrue(Shelves.waitFor(() -> cell(all, "Book A") != null
                    && actionIcon(cell(all, "Book A")) == R.drawable.ic_l_shelf_pause_white));

            // Tapping the progress area pauses: the icon turns to start and the row to paused.
            cell(all, "Book A").findViewById(R.id.wrapper_shelf_progress).performClick();
            assertTrue(Shelves.waitFor(() -> actionIcon(cell(all, "Book A")) == R.drawable.ic_l_shelf_start_white));
            assertEquals(Downloads.Impl.STATUS_PAUSED, status(id));

            // Tapping again resumes; the download then finishes against the server, the progress
            // area hides and the file holds data.
            cell(all, "Book A").findViewById(R.id.wrapper_shelf_progress).performClick();
            assertTrue(Shelves.waitFor(() -> status(id) == Downloads.Impl.STATUS_SUCCESSFUL
                    && !cell(all, "Book A").findViewById(R.id.wrapper_shelf_progress).isShown()));
            assertTrue(file.length() > 0);

            // A long press on the thumbnail asks to delete; button 2 confirms, and both the row
            // and its file go.
            cell(all, "Book A").findViewById(R.id.image_shelf_thumbnail).performLongClick();
            press(a, "customer_dialog", 2);
            awaitTitles(all);
            assertEquals(-1, status(id));
            assertFalse(file.exists());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            TestSupport.stopServer(server);
        }
    }

    @Test
    public void aTapOpensAnItemOrTellsThatItsLoanRanOut() throws Exception {
        MainActivity a = start().get();
        shadowOf(a).clearNextStartedActivities(); // the scan guide of a first start
        // Old is then backdated four days on a three-day loan, so its loan has run out.
        borrow(a, "book", "Open", 30);
        set(borrow(a, "book", "Old", 3), Downloads.Impl.COLUMN_BORROW_DATE, daysAgo(4));
        awaitTitles(page(a, 0), "Old", "Open");

        cell(page(a, 0), "Old").performClick();
        // The message comes from borrow's expiredMessage, the title plus " ran out", and nothing
        // is opened.
        assertEquals("Old ran out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        cell(page(a, 0), "Open").performClick();
        // An item within its loan opens the reader activity.
        assertEquals(FBReader.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Binds a cell to the item titled from, then hands it to the item titled to, as scrolling reuses cells. */
    private static View recycle(Fragment shelf, String from, String to) {
        AbsListView cells = cells(shelf);
        CursorAdapter adapter = (CursorAdapter) cells.getAdapter();
        // The first getView binds a fresh view to from; the second gets it back as convertView and
        // rebinds it to to.
        return adapter.getView(position(adapter, to), adapter.getView(position(adapter, from), null, cells), cells);
    }

    /**
     * Walks the adapter's cursor rows until the title matches; the title must be among them.
     */
    private static int position(CursorAdapter adapter, String title) {
        int i = 0;
        while (!title.equals(((Cursor) adapter.getItem(i)).getString(ShelfListAdapter.COLUMN_TITLE))) {
            i++;
        }
        return i;
    }

    @Test
    public void aReusedGridCellShowsAndOpensOnlyItsNewItem() throws Exception {
        MainActivity a = start().get();
        shadowOf(a).clearNextStartedActivities(); // the scan guide of a first start
        borrow(a, "video", "Audio A", 7);
        borrow(a, "book", "Open", 30);
        set(borrow(a, "book", "Paused", 30), Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED);
        // Paused is set to paused status, so its cell shows the progress area.
        Fragment all = page(a, 0);
        assertTrue(Shelves.waitFor(() -> cell(all, "Paused") != null
                && cell(all, "Paused").findViewById(R.id.wrapper_shelf_progress).isShown()));

        // An audio cell rebound to a book must hide the video start view.
        assertEquals(View.GONE, recycle(all, "Audio A", "Open").findViewById(R.id.video_start_grid).getVisibility());
        // Once the cell holds Paused, neither the cell tap nor the thumbnail tap may start
        // anything, although the cell held the openable Open before.
        View cell = recycle(all, "Open", "Paused");
        cell.performClick();
        cell.findViewById(R.id.image_shelf_thumbnail).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aTapOnAnExpiredDownloadRestartsItInGridAndList() throws Exception {
        MainActivity a = start().get();
        long id = borrow(a, "book", "Expired", 30);
        set(id, Downloads.Impl.COLUMN_STATUS, 32);
        // The status is set straight to 32, and the grid cell must show its progress area for it.
        ShelfFragment all = (ShelfFragment) page(a, 0);
        assertTrue(Shelves.waitFor(() -> cell(all, "Expired") != null
                && cell(all, "Expired").findViewById(R.id.wrapper_shelf_progress).isShown()));
        // A tap on the progress area in the grid must move the status off 32.
        cell(all, "Expired").findViewById(R.id.wrapper_shelf_progress).performClick();
        assertNotEquals(32, status(id));

        set(id, Downloads.Impl.COLUMN_STATUS, 32);
        // The status goes back to 32 before the switch to the list, so the list is checked with
        // the same case.
        all.onLayoutTogglePressed();
        // In the list the row shows its overlay and hides the action icon, and the tap goes to the
        // thumbnail instead.
        assertTrue(Shelves.waitFor(() -> cells(all) instanceof ListView && cell(all, "Expired") != null
                && cell(all, "Expired").findViewById(R.id.view_shelf_overlay).isShown()
                && !cell(all, "Expired").findViewById(R.id.image_shelf_action_unfinished).isShown()));
        cell(all, "Expired").findViewById(R.id.image_shelf_thumbnail).performClick();
        assertNotEquals(32, status(id));
    }

    @Test
    public void aReusedListRowActsOnlyOnItsOwnItem() throws Exception {
        MainActivity a = start().get();
        // Reports a connected Wi-Fi network to the app for the taps below.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        long done = borrow(a, "book", "Done", 30);
        set(borrow(a, "book", "Failed", 30), Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_FAILED);
        borrow(a, "video", "Audio done", 7);
        long failed = borrow(a, "video", "Audio failed", 7);
        set(failed, Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_FAILED);
        // Failed and Audio failed have failed status; Done and Audio done stay successful.
        ShelfFragment all = (ShelfFragment) page(a, 0);
        all.onLayoutTogglePressed();
        // Waits until the failed audio row's down label differs from the fixed label compared
        // here.
        assertTrue(Shelves.waitFor(() -> cells(all) instanceof ListView && cell(all, "Audio failed") != null
                && !"观看".equals(TestSupport.text(cell(all, "Audio failed"), R.id.text_shelf_down))));

        // The down text of a row rebound from the failed audio to the finished one must leave the
        // failed row's status as it was.
        recycle(all, "Audio failed", "Audio done").findViewById(R.id.text_shelf_down).performClick();
        assertEquals(Downloads.Impl.STATUS_FAILED, status(failed));
        // The thumbnail of a row rebound from Failed to Done must leave Done successful.
        recycle(all, "Failed", "Done").findViewById(R.id.wrapper_image_shelf_thumbnail).performClick();
        assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, status(done));
        // An audio row rebound to a book hides the video start view and shows the source text.
        View row = recycle(all, "Audio done", "Done");
        assertEquals(View.GONE, row.findViewById(R.id.video_start).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_shelf_source).getVisibility());
    }
}
