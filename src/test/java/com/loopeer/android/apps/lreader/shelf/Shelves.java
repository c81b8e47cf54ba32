/*
 * Helpers shared by the shelf tests. They start activities and record them for destruction, write
 * download rows through the app's own download calls, change row columns, and tap the drawer, the
 * page popup and dialog buttons. Shelf reads go through titles, which lists the title text of each
 * visible cell in view order; cell looks a cell up by its index in that list. awaitTitles and
 * waitFor repeat such reads while advancing the main looper and its clock. Rows are found by
 * title, so titles must be unique within a test.
 */
package com.loopeer.android.apps.lreader.shelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.providers.downloads.Downloads;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the shelf tests: borrowing rows, reading a page's cells, tapping dialogs. */
final class Shelves {

    /**
     * A download-start callback that does nothing, passed on every borrow.
     */
    static final DownloadUtil.OnDownloadStart NONE = () -> { };

    /**
     * Static, so it outlives a single test; destroyStarted empties it after each one.
     */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private Shelves() {
    }

    static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        // setup creates, starts and resumes; idle then runs posted work such as fragment commits.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        STARTED.add(controller);
        return controller;
    }

    /** Ends what the test started, so that no loader of it answers into the next test. */
    static void destroyStarted() {
        for (ActivityController<?> controller : STARTED) {
            // Skips controllers the test already destroyed itself.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        STARTED.clear();
    }

    /** Borrows a "book", "magazine" or "video" of the given loan days as its page does; its row id. */
    static long borrow(FragmentActivity a, String type, String title, int days) {
        // The JSON uses unquoted names and single quotes, which Gson's fromJson reads leniently;
        // the title is put in as written, so it must not contain a single quote.
        Gson gson = new Gson();
        // Books take the loan days as expiredDay and get an expiredMessage of the title plus " ran
        // out". Magazines also use expiredDay, and videos use Config.LimitDays.
        if ("book".equals(type)) {
            DownloadUtil.downloadBook(a, gson.fromJson("{unitName:'U',bookInfo:{guid:'" + title
                    + "',bookName:'" + title + "',author:'A',expiredDay:" + days
                    + ",expiredMessage:'" + title + " ran out'}}", BookDownload.class), NONE);
        } else if ("magazine".equals(type)) {
            DownloadUtil.downloadMagazine(a, gson.fromJson("{unitName:'U',magazine:{guid:'" + title
                    + "',magazineName:'" + title + "',year:'2015',issue:'3',coverPicList:"
                    + "'file:///none-s.png,file:///none-m.png',expiredDay:" + days + "}}",
                    MagazineDownload.class), NONE);
        } else {
            // Any type other than book or magazine is borrowed as a video.
            DownloadUtil.downloadVideo(a, gson.fromJson("{unitName:'U',unitDomain:'lib',videoInfo:{"
                    + "guid:'" + title + "',videoName:'" + title + "',videoTime:'10:00',videoCover:'file:///none.png',"
                    + "Config:{LimitDays:" + days + "}}}", VideoDownload.class), NONE);
        }
        // Finds the new row by title, so the download call must have written it by the time it
        // returns.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.LOOPEER_CONTENT_URI, new String[] {Downloads.Impl._ID},
                Downloads.Impl.COLUMN_TITLE + "=?", new String[] {title}, null);
        // With no match the cursor stays before the first row and getLong throws.
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Changes columns of a row in the store (pairs of name and value), as time or a download would. */
    static void set(long id, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Reads name and value pairs: even indexes are column names, odd ones their values. Each
        // value is stored in its string form, so set(id, COLUMN_STATUS, 32) writes "32".
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id), values, null, null);
    }

    static long daysAgo(int days) {
        // daysAgo(4) is the current time minus four DAY_MILLIS.
        return System.currentTimeMillis() - days * TimeDateUtils.DAY_MILLIS;
    }

    /** Taps an item of the main screen's drawer. */
    static void drawer(FragmentActivity a, int item) {
        // The drawer fragment's view is itself the list.
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Passes the item index as both position and id; getChildAt finds only items that are laid
        // out.
        list.performItemClick(list.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment page(FragmentActivity a, int position) {
        // The tag the support FragmentPagerAdapter gives each page: the prefix, the pager's id and
        // the position.
        return a.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** Picks a page from the bottom bar's title popup. */
    static void choosePage(Activity a, int position) {
        a.findViewById(R.id.segmented).performClick();
        // The page list is the content of the latest popup window, with one child per page in page
        // order.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the cells a shelf shows, in their order; none while it shows the add prompt. */
    static List<String> titles(Fragment shelf) {
        List<String> titles = new ArrayList<>();
        BetterViewAnimator animator = (BetterViewAnimator) shelf.getView().findViewById(R.id.view_animator);
        // The animator shows android.R.id.content when the shelf has rows; while any other child
        // shows, the list stays empty.
        if (animator.getCurrentView().getId() != android.R.id.content) {
            return titles;
        }
        // Only laid-out children are read, so rows outside the visible area are not listed.
        for (int i = 0; i < cells(shelf).getChildCount(); i++) {
            titles.add(((TextView) cells(shelf).getChildAt(i).findViewById(R.id.text_shelf_title)).getText().toString());
        }
        return titles;
    }

    static AbsListView cells(Fragment shelf) {
        View grid = shelf.getView().findViewById(R.id.gridview);
        // The grid when it is visible, the list otherwise.
        return (AbsListView) (grid.getVisibility() == View.VISIBLE ? grid : shelf.getView().findViewById(android.R.id.list));
    }

    static View cell(Fragment shelf, String title) {
        // For a title not shown, indexOf gives -1 and getChildAt returns null, which lets tests
        // wait for a cell to appear.
        return cells(shelf).getChildAt(titles(shelf).indexOf(title));
    }

    static void awaitTitles(Fragment shelf, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        // The wait's result is not used; the assertion after it reports the titles actually shown
        // when the wait ended.
        waitFor(() -> titles(shelf).equals(want));
        assertEquals(want, titles(shelf));
    }

    /** Runs the main looper, its clock included (the loaders wait 500 ms between reloads). */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return TestSupport.waitFor(() -> {
            // Each poll moves the looper's clock on by 100 ms, so a 500 ms reload fires within
            // five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Presses button 1 or 2 of the two-button dialog on screen. */
    static void press(FragmentActivity a, String tag, int button) {
        // Idles first so a dialog shown by the last click is attached, and again after so the
        // button's work is done.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag(tag);
        // 1 picks android.R.id.button1; any other value picks button2.
        dialog.getView().findViewById(button == 1 ? android.R.id.button1 : android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
