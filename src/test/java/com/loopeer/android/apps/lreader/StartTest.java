/*
 * Checks the first-run path. After its splash delay, LauncherActivity starts WelcomeActivity when
 * no first-entry version is stored. Tapping the last of four guide pages then finishes the guide,
 * starts MainActivity and saves the app version as the first-entered version. A second launch goes
 * straight to MainActivity, whose shelf pager has four pages. The other test recreates the guide
 * while it shows the last page, to check that the tap still leads on after recreation.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.loopeer.android.apps.lreader.ui.activities.LauncherActivity;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher, lets the splash delay pass and returns what it started. */
    private static Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // One second of looper time covers the splash delay. By then the launcher must be
        // finishing and have started its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The guide page that takes a tap; only the last one does. */
    private static View lastPage(Activity guide) {
        // Idling first lets the pager build its page views.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View lastPage = null;
        // The pager holds child views only for pages near the current one. That is why callers
        // move to index 3 before looking for the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View icon = pager.getChildAt(i).findViewById(R.id.image_icon);
            if (icon.hasOnClickListeners()) {
                lastPage = icon;
            }
        }
        // Returns null when no held page has a click listener, and a caller's performClick would
        // then throw.
        return lastPage;
    }

    @Test
    public void theGuideTurnedWhileOnItsLastPageStillLeadsToTheShelf() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(3, false);
        // Recreation builds a new activity instance. It must come back on the last page with the
        // tap listener attached again.
        controller.recreate();
        WelcomeActivity guide = controller.get();
        View lastPage = lastPage(guide);
        // The page that takes the tap must show the fourth guide image.
        assertEquals(R.drawable.welcome_4, shadowOf(((ImageView) lastPage).getDrawable()).getCreatedFromResId());
        assertTrue(lastPage.performClick());
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstEntryShowsTheGuideThenTheShelfAndRecordsTheVersion() {
        Intent welcome = launch();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        assertTrue(lastPage(guide).performClick());
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The version stored here is what makes the second launch below skip the guide.
        assertEquals(LReaderApplication.getInstance().getVersion(),
                CommonPreferences.getInstance(RuntimeEnvironment.getApplication()).getFirstEnterAPPVer());

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager shelves = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, shelves.getAdapter().getCount());
        assertEquals("全部", shelves.getAdapter().getPageTitle(0));
        assertEquals("音频", shelves.getAdapter().getPageTitle(3));
    }
}
