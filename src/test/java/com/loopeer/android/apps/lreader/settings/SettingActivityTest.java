/*
 * Drives SettingActivity and the screens its rows open with Robolectric, checking each through the
 * intent it records. Switch states are written on the first instance and read back by a second one
 * in the same test. The guide test also shares ZLAndroidLibrary's ScreenHintStageOption between
 * MainActivity and the settings screen. getNextStartedActivity takes an intent off the queue, so a
 * null from it means nothing new was started since the last read.
 */
package com.loopeer.android.apps.lreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.AboutActivity;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingLocationActivityBak;
import com.loopeer.android.apps.lreader.ui.activities.SkinManageActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen: its two switches, the version label, the screens its rows open, the guide
 * reset and the welcome pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesKeepTheirStateAcrossARestart() {
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = first.get();
        ToggleButton push = activity.findViewById(R.id.switch_setting_push);
        ToggleButton wifi = activity.findViewById(R.id.switch_setting_wifi);
        // Push starts on, Wi-Fi auto download off.
        assertTrue(push.isChecked());
        assertFalse(wifi.isChecked());
        assertEquals("当前版本：1.0",
                ((TextView) activity.findViewById(R.id.text_settings_version)).getText().toString());
        push.performClick();
        wifi.performClick();
        // The first instance is torn down fully, so the second one can only get the switch states
        // from what was stored.
        first.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.switch_setting_push)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.switch_setting_wifi)).isChecked());
    }

    @Test
    public void rowsOpenLocationSkinsAndAbout() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.view_setting_location).performClick();
        assertEquals(SettingLocationActivityBak.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.view_setting_skin).performClick();
        assertEquals(SkinManageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.view_setting_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本：1.0",
                ((TextView) aboutActivity.findViewById(R.id.text_about_version)).getText().toString());
    }

    @Test
    public void theScanGuideShowsOnceAndTheGuideResetShowsTheGuidesAgain() {
        // Set here rather than left to earlier tests; with the stage at 3, MainActivity's setup is
        // expected to start QrTipsActivity.
        ZLAndroidLibrary.Instance().ScreenHintStageOption.setValue(3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(QrTipsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming again must not start the guide a second time.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // MainActivity stays paused while the settings screen runs, as it would sit behind it.
        main.pause();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.view_setting_guide).performClick();
        // The guide reset puts the stage back to 0 and closes the settings screen.
        assertEquals(0, ZLAndroidLibrary.Instance().ScreenHintStageOption.getValue());
        assertTrue(activity.isFinishing());
        // Once resumed, MainActivity sees stage 0 and opens the scan guide again.
        main.resume();
        assertEquals(QrTipsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomePagesOpenedFromSettingsOnlyCloseOnTheLastPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.view_setting_welcome).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // With page 3 current, the pager's default off-screen limit of one keeps page 2 built as
        // well, so both fragments can be found.
        pager.setCurrentItem(3);
        // Runs the pending fragment transactions, so the pages have views.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last of the four pages closes the screen.
        pageImage(welcome, 2).performClick();
        assertFalse(welcome.isFinishing());
        pageImage(welcome, 3).performClick();
        assertTrue(welcome.isFinishing());
        // When opened from settings, closing the welcome pages starts no other screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    private static View pageImage(WelcomeActivity welcome, int position) {
        Fragment page = welcome.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page.getView().findViewById(R.id.image_icon);
    }
}
