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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.providers.downloads.Downloads;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfPagesTest {

    private ActivityController<MainActivity> start() {
        return Shelves.start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Shelves.destroyStarted();
    }

    @Test
    public void borrowedItemsShowOnTheirPagesAndOnAll() throws Exception {
        MainActivity a = start().get();
        View add = page(a, 0).getView().findViewById(R.id.view_shelf_add);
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
        assertEquals("音频", ((TextView) a.findViewById(R.id.segmented)).getText().toString());
    }

    /** Download order: Gamma, Beta, Alpha; read last: Alpha, Gamma; loan left: Beta (none), Alpha, Gamma. */
    private void borrowThreeBooks(MainActivity a) {
        long alpha = borrow(a, "book", "Alpha", 30);
        borrow(a, "book", "Beta", 0);
        long gamma = borrow(a, "book", "Gamma", 5);
        set(alpha, Downloads.Impl.COLUMN_RECENTLY_DATE, 2000);
        set(gamma, Downloads.Impl.COLUMN_RECENTLY_DATE, 1000);
    }

    @Test
    public void sortAndSearchChangeTheOrderAndTheRows() throws Exception {
        MainActivity a = start().get();
        borrowThreeBooks(a);
        choosePage(a, 2);
        awaitTitles(page(a, 2), "Gamma", "Beta", "Alpha");

        a.findViewById(R.id.view_searchbar_sort).performClick();
        assertTrue(a.findViewById(R.id.wrapper_sort).isShown());
        a.findViewById(R.id.view_sort_recently_item).performClick();
        awaitTitles(page(a, 2), "Alpha", "Gamma", "Beta");
        a.findViewById(R.id.view_searchbar_sort).performClick();
        a.findViewById(R.id.view_sort_remaining_item).performClick();
        awaitTitles(page(a, 2), "Beta", "Alpha", "Gamma");

        EditText search = (EditText) a.findViewById(R.id.edit_search);
        search.setText("mm");
        awaitTitles(page(a, 2), "Gamma");
        search.setText("");
        awaitTitles(page(a, 2), "Beta", "Alpha", "Gamma");
        choosePage(a, 0);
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
        controller.pause().stop().destroy();

        MainActivity a = start().get();
        awaitTitles(page(a, 2), "Beta", "Alpha", "Gamma");
        a.findViewById(R.id.view_searchbar_sort).performClick();
        assertTrue(a.findViewById(R.id.image_sort_remaining).isShown());
        choosePage(a, 0);
        awaitTitles(page(a, 0), "Gamma", "Beta", "Alpha");
    }

    @Test
    public void theLastPageAndTheLayoutStyleAreRemembered() throws Exception {
        ActivityController<MainActivity> main = start();
        choosePage(main.get(), 2);
        main.pause().stop().destroy();
        assertEquals(2, ((ViewPager) start().get().findViewById(R.id.viewpager)).getCurrentItem());

        ActivityController<ShelfManagerActivity> manager = Shelves.start(ShelfManagerActivity.class, null);
        borrow(manager.get(), "book", "Book A", 30);
        ShelfFragment shelf = (ShelfFragment) manager.get().getSupportFragmentManager().findFragmentByTag("shelf_fragment");
        awaitTitles(shelf, "Book A");
        shelf.onLayoutTogglePressed();
        awaitTitles(shelf, "Book A");
        assertTrue(cells(shelf) instanceof ListView);
        manager.pause().stop().destroy();
        shelf = (ShelfFragment) Shelves.start(ShelfManagerActivity.class, null).get()
                .getSupportFragmentManager().findFragmentByTag("shelf_fragment");
        awaitTitles(shelf, "Book A");
        assertTrue(cells(shelf) instanceof ListView);
    }

    private static int actionIcon(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.image_shelf_action_unfinished)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapsPauseAndResumeADownloadAndALongPressDeletesIt() throws Exception {
        LibraryServer server = TestSupport.startServer();
        try {
            MainActivity a = start().get();
            long id = borrow(a, "book", "Book A", 30);
            File file = new File(a.getFilesDir(), "b1001.txt");
            set(id, Downloads.Impl.COLUMN_URI, server.baseUrl() + "/files/books/b1001.txt",
                    Downloads.Impl._DATA, file.getPath(), Downloads.Impl.COLUMN_TOTAL_BYTES, 1000,
                    Downloads.Impl.COLUMN_CURRENT_BYTES, 100, Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
            Fragment all = page(a, 0);
            assertTrue(Shelves.waitFor(() -> cell(all, "Book A") != null
                    && actionIcon(cell(all, "Book A")) == R.drawable.ic_l_shelf_pause_white));

            cell(all, "Book A").findViewById(R.id.wrapper_shelf_progress).performClick();
            assertTrue(Shelves.waitFor(() -> actionIcon(cell(all, "Book A")) == R.drawable.ic_l_shelf_start_white));
            assertEquals(Downloads.Impl.STATUS_PAUSED, status(id));

            cell(all, "Book A").findViewById(R.id.wrapper_shelf_progress).performClick();
            assertTrue(Shelves.waitFor(() -> status(id) == Downloads.Impl.STATUS_SUCCESSFUL
                    && !cell(all, "Book A").findViewById(R.id.wrapper_shelf_progress).isShown()));
            assertTrue(file.length() > 0);

            cell(all, "Book A").findViewById(R.id.image_shelf_thumbnail).performLongClick();
            press(a, "customer_dialog", 2);
            awaitTitles(all);
            assertEquals(-1, status(id));
            assertFalse(file.exists());
        } finally {
            TestSupport.stopServer(server);
        }
    }

    @Test
    public void aTapOpensAnItemOrTellsThatItsLoanRanOut() throws Exception {
        MainActivity a = start().get();
        shadowOf(a).clearNextStartedActivities(); // the scan guide of a first start
        borrow(a, "book", "Open", 30);
        set(borrow(a, "book", "Old", 3), Downloads.Impl.COLUMN_BORROW_DATE, daysAgo(4));
        awaitTitles(page(a, 0), "Old", "Open");

        cell(page(a, 0), "Old").performClick();
        assertEquals("Old ran out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        cell(page(a, 0), "Open").performClick();
        assertEquals(FBReader.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
