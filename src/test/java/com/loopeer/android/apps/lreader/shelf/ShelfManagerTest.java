/*
 * Tests the jobs behind the main screen's drawer: item 2 opens the shelf manager for the page then
 * showing, item 3 clears expired loans after a confirmation, and item 0 opens the messages. Items
 * are borrowed through Shelves.borrow, which writes download rows. Results are checked through the
 * titles each shelf shows and the row status in the download store. Every activity is started
 * through Shelves.start, and destroyStarted ends them after each test.
 */
package com.loopeer.android.apps.lreader.shelf;

import static com.loopeer.android.apps.lreader.TestSupport.status;
import static com.loopeer.android.apps.lreader.shelf.Shelves.awaitTitles;
import static com.loopeer.android.apps.lreader.shelf.Shelves.borrow;
import static com.loopeer.android.apps.lreader.shelf.Shelves.cell;
import static com.loopeer.android.apps.lreader.shelf.Shelves.choosePage;
import static com.loopeer.android.apps.lreader.shelf.Shelves.daysAgo;
import static com.loopeer.android.apps.lreader.shelf.Shelves.drawer;
import static com.loopeer.android.apps.lreader.shelf.Shelves.page;
import static com.loopeer.android.apps.lreader.shelf.Shelves.press;
import static com.loopeer.android.apps.lreader.shelf.Shelves.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessagesActivity;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.providers.downloads.Downloads;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The drawer's jobs: the messages, the shelf manager and clearing expired files. */
@RunWith(RobolectricTestRunner.class)
public class ShelfManagerTest {

    @After
    public void tearDown() {
        // Destroys the activities, so their loaders stop before the next test fills the store.
        Shelves.destroyStarted();
    }

    /** Opens the manager from the drawer of the main screen as it stands on the page. */
    private Fragment openManager(ActivityController<MainActivity> main, int page) {
        // The page chosen on the main screen decides which shelf the manager shows, so it is set
        // before the drawer tap.
        choosePage(main.get(), page);
        drawer(main.get(), 2);
        // The drawer tap only records the start request; the test reads that intent from the
        // shadow and launches the manager with it by hand.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ShelfManagerActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses the main screen, as a move to another activity would.
        main.pause();
        // start idles the main looper, so the manager's shelf fragment is attached and can be
        // found by its tag.
        return Shelves.start(ShelfManagerActivity.class, intent).get()
                .getSupportFragmentManager().findFragmentByTag("shelf_fragment");
    }

    @Test
    public void theManagerDeletesTheSelectedItemsOfThePageItWasOpenedFrom() throws Exception {
        ActivityController<MainActivity> main = Shelves.start(MainActivity.class, null);
        // Borrowed as Mag 1, Mag 2, Book; shelves list the newest first, hence Mag 2 before Mag 1.
        long mag1 = borrow(main.get(), "magazine", "Mag 1", 15);
        long mag2 = borrow(main.get(), "magazine", "Mag 2", 15);
        long book = borrow(main.get(), "book", "Book", 30);
        // Page 1 is the magazine shelf, so the book stays out of the manager.
        Fragment shelf = openManager(main, 1);
        awaitTitles(shelf, "Mag 2", "Mag 1");

        cell(shelf, "Mag 1").findViewById(R.id.checkbox_shelf).performClick();
        shelf.getActivity().findViewById(R.id.wrapper_delete).performClick();
        // Button 2 of the confirmation dialog carries out the delete.
        press(shelf.getActivity(), "customer_dialog", 2);
        awaitTitles(shelf, "Mag 2");
        // The test expects -1 for the deleted row; the other magazine and the book on another page
        // keep their successful status.
        assertEquals(-1, status(mag1));
        assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, status(mag2));
        assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, status(book));
    }

    @Test
    public void aManagerTurnedOnTheScreenHoldsOneShelfAndDeletesFromIt() throws Exception {
        ActivityController<MainActivity> main = Shelves.start(MainActivity.class, null);
        long mag1 = borrow(main.get(), "magazine", "Mag 1", 15);
        long mag2 = borrow(main.get(), "magazine", "Mag 2", 15);
        choosePage(main.get(), 1);
        drawer(main.get(), 2);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<ShelfManagerActivity> manager = Shelves.start(ShelfManagerActivity.class, intent);
        // Recreates the manager as a configuration change would; the restored shelf must not get a
        // second shelf added beside it.
        manager.recreate();
        ShelfManagerActivity a = manager.get();
        // Runs pending fragment transactions from the recreation before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.root_container)).getChildCount());
        Fragment shelf = a.getSupportFragmentManager().findFragmentByTag("shelf_fragment");
        awaitTitles(shelf, "Mag 2", "Mag 1");

        cell(shelf, "Mag 1").findViewById(R.id.checkbox_shelf).performClick();
        a.findViewById(R.id.wrapper_delete).performClick();
        press(a, "customer_dialog", 2);
        awaitTitles(shelf, "Mag 2");
        assertEquals(-1, status(mag1));
        assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, status(mag2));
    }

    @Test
    public void fromTheAudioPageTheManagerSelectsAllAndDeletesThem() throws Exception {
        ActivityController<MainActivity> main = Shelves.start(MainActivity.class, null);
        borrow(main.get(), "video", "Audio 1", 7);
        borrow(main.get(), "video", "Audio 2", 7);
        long book = borrow(main.get(), "book", "Book", 30);
        // A downloaded chapter of Audio 1, which goes with it.
        File chapterFile = File.createTempFile("chapter", ".wav");
        ContentValues chapter = new ContentValues();
        chapter.put(Downloads.Impl.COLUMN_RESOURCE_TYPE, "mp3");
        chapter.put(Downloads.Impl.COLUMN_RESOURCE_ID, "Audio 1");
        chapter.put(Downloads.Impl._DATA, chapterFile.getPath());
        long chapterId = ContentUris.parseId(main.get().getContentResolver().insert(
                Downloads.Impl.LOOPEER_CONTENT_URI, chapter));
        // Page 3 is the audio shelf, which lists the video-type items.
        Fragment shelf = openManager(main, 3);
        awaitTitles(shelf, "Audio 2", "Audio 1");

        // The bottom checkbox selects every cell; the check marks show only after the looper runs,
        // hence the wait.
        shelf.getActivity().findViewById(R.id.checkbox_bottom).performClick();
        assertTrue(Shelves.waitFor(() -> ((CheckBox) cell(shelf, "Audio 1").findViewById(R.id.checkbox_shelf)).isChecked()));
        shelf.getActivity().findViewById(R.id.wrapper_delete).performClick();
        press(shelf.getActivity(), "customer_dialog", 2);
        // No titles: the shelf is empty once both audio items are gone.
        awaitTitles(shelf);
        assertEquals(-1, status(chapterId));
        assertFalse(chapterFile.exists());
        assertEquals(Downloads.Impl.STATUS_SUCCESSFUL, status(book));
    }

    @Test
    public void clearingExpiredFilesRemovesOnlyTheExpiredOnes() throws Exception {
        MainActivity a = Shelves.start(MainActivity.class, null).get();
        long expired = borrow(a, "book", "Expired", 3);
        long lent = borrow(a, "magazine", "Lent", 15);
        long forever = borrow(a, "book", "Forever", 0);
        // Next, Expired is backdated four days on a three-day loan and gets a file. Lent is ten
        // days into fifteen. Forever, with zero days, stays unexpired after 400 days.
        File expiredFile = File.createTempFile("expired", ".txt");
        set(expired, Downloads.Impl.COLUMN_BORROW_DATE, daysAgo(4), Downloads.Impl._DATA, expiredFile.getPath());
        set(lent, Downloads.Impl.COLUMN_BORROW_DATE, daysAgo(10));
        set(forever, Downloads.Impl.COLUMN_BORROW_DATE, daysAgo(400));
        // The all page lists newest first.
        awaitTitles(page(a, 0), "Forever", "Lent", "Expired");

        // Item 3 asks for the clear; here button 1 confirms.
        drawer(a, 3);
        press(a, "customer_dialog", 1);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        awaitTitles(page(a, 0), "Forever", "Lent");
        assertEquals(-1, status(expired));
        assertFalse(expiredFile.exists());

        // A second clear finds nothing and shows a different toast.
        drawer(a, 3);
        press(a, "customer_dialog", 1);
        assertEquals("没有过期文件", ShadowToast.getTextOfLatestToast());

        // Item 0 opens the messages screen.
        drawer(a, 0);
        assertEquals(MessagesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
