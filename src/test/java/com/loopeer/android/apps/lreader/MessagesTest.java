/*
 * Exercises the message features by sending the broadcasts the push service would send, then
 * driving MessagesActivity and MessageDetailActivity. The push helper broadcasts and idles the
 * main looper, so the receiver has acted before anything is asserted. The rows helper idles again
 * and lays out the activity, so the ListView's child views exist; box, icon and scrollAwayAndBack
 * read row state through them. Message.getFromDatabase checks what is stored, separately from what
 * the list shows.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushConstants;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.MessageDetailActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Pushed messages: the push receiver stores them while push is on, the messages list shows them,
 * a message's detail marks it read, and edit mode deletes the selected ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Robolectric's application for the current test; the preferences, broadcasts and database
     * checked here belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushedMessageShowsInTheListAndItsDetailAndIsThenRead() {
        push("新书到馆：灯塔守望人");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_indicator", false));
        // Index 1 because the pushed message's own broadcast is recorded first; the indicator
        // broadcast sent on storing comes second.
        assertEquals("com.loopeer.android.apps.lreader.push.indicator",
                shadowOf(app).getBroadcastIntents().get(1).getAction());

        ActivityController<MessagesActivity> list = Robolectric.buildActivity(MessagesActivity.class).setup();
        View row = rows(list.get()).getChildAt(0);
        assertEquals("新书到馆：灯塔守望人", TestSupport.text(row, R.id.text_message_content));
        // icon compares the drawable's source resource id, so the new row must start with the
        // unread icon.
        assertEquals(R.drawable.ic_l_reader_message_unread, icon(row));

        row.performClick();
        // The intent the list started is reused to build the detail screen, so the detail gets
        // exactly what the list sent.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        assertEquals("新书到馆：灯塔守望人", TestSupport.text(detail.getWindow().getDecorView(), R.id.text_message_content));

        // The list is paused and resumed so that it shows the read state stored by the detail
        // screen.
        list.pause().resume();
        assertEquals(R.drawable.ic_l_reader_message_hasread, icon(rows(list.get()).getChildAt(0)));
    }

    @Test
    public void pushOffStoresNothingAndABindAnswerIsRecorded() {
        // With is_push_on false, the receiver must drop the message: nothing is stored and no
        // indicator is set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_push_on", false).apply();
        push("不该出现");
        assertTrue(Message.getFromDatabase(app).isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_indicator", false));

        // A bind answer with error code 0 must be recorded, and Utils.hasBind then reports it.
        app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE)
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.hasBind(app));
    }

    @Test
    public void editModeDeletesTheSelectedMessagesAndSelectAllSelectsThemAll() {
        push("一");
        push("二");
        push("三");
        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class).setup();
        MessagesActivity list = controller.get();
        // Three messages give three rows, all on screen, unlike the fifteen used in the tests
        // below.
        assertEquals(3, rows(list).getChildCount());

        // The title bar's right text enters edit mode, which shows the bottom bar.
        list.findViewById(R.id.view_titlebar_right_text).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_bar).getVisibility());
        ((CheckBox) rows(list).getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        // Deleting the checked second row leaves two messages in both the database and the list,
        // and leaves edit mode by hiding the bottom bar.
        list.findViewById(R.id.bottom_delete_content).performClick();
        assertEquals(2, Message.getFromDatabase(app).size());
        assertEquals(2, rows(list).getChildCount());
        assertEquals(View.GONE, list.findViewById(R.id.bottom_bar).getVisibility());

        ((CheckBox) list.findViewById(R.id.checkbox_bottom)).setChecked(true);
        // After the bottom select-all box is checked, every visible row's checkbox must be checked
        // too.
        ListView rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(((CheckBox) rows.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }
        list.findViewById(R.id.bottom_delete_content).performClick();
        assertTrue(Message.getFromDatabase(app).isEmpty());
        assertEquals(0, rows(list).getChildCount());
    }

    @Test
    public void selectAllTakesInTheMessagesOffScreenAndUnselectAllLetsThemGo() {
        for (int i = 0; i < 15; i++) {
            push("消息" + i);
        }
        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // Fewer than 15 children means some messages have no row, so select-all must act on the
        // messages themselves rather than on the visible rows.
        assertTrue(rows(list).getChildCount() < 15);
        CheckBox all = list.findViewById(R.id.checkbox_bottom);
        all.setChecked(true);
        all.setChecked(false);
        // Checking and then unchecking select-all leaves nothing selected, so this delete keeps
        // all 15. The second select-all below deletes every one.
        list.findViewById(R.id.bottom_delete_content).performClick();
        assertEquals(15, Message.getFromDatabase(app).size());

        all.setChecked(true);
        list.findViewById(R.id.bottom_delete_content).performClick();
        assertTrue(Message.getFromDatabase(app).isEmpty());
    }

    @Test
    public void aRowBoundAgainShowsWhetherItsMessageIsSelected() {
        for (int i = 0; i < 15; i++) {
            push("消息" + i);
        }
        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class).setup();
        MessagesActivity list = controller.get();
        list.findViewById(R.id.view_titlebar_right_text).performClick();
        // Row 0's selection must survive its row being rebound by scrolling, and the activity
        // being paused and resumed.
        box(list, 0).setChecked(true);
        scrollAwayAndBack(list);
        assertTrue(box(list, 0).isChecked());
        controller.pause().resume();
        assertTrue(box(list, 0).isChecked());

        ((CheckBox) list.findViewById(R.id.checkbox_bottom)).setChecked(true);
        // Starting from select-all, unchecking row 1 alone takes only that message out of the
        // selection.
        box(list, 1).setChecked(false);
        scrollAwayAndBack(list);
        assertFalse(box(list, 1).isChecked());
        list.findViewById(R.id.bottom_delete_content).performClick();
        assertEquals(1, Message.getFromDatabase(app).size());
        // The message kept is the one row 1 showed, 消息13. This means the list shows the newest
        // first: row 0 is 消息14 and row 1 is 消息13.
        assertEquals("消息13", Message.getFromDatabase(app).get(0).message);
    }

    private static CheckBox box(Activity activity, int row) {
        // The row index counts visible children, not adapter positions, so it assumes the list is
        // scrolled to the top.
        return (CheckBox) rows(activity).getChildAt(row).findViewById(R.id.checkbox);
    }

    /** Scrolls to the last message and back to the first, so that the rows are bound again. */
    private static void scrollAwayAndBack(Activity activity) {
        ListView rows = rows(activity);
        // Moving to the last position and back to 0, each move followed by rows' idle and layout,
        // makes the list recycle the top rows and bind them again.
        rows.setSelection(rows.getCount() - 1);
        rows(activity).setSelection(0);
        // The final call lays the list out at the top, so callers see the rebound rows.
        rows(activity);
    }

    /** What the push service sends when a message arrives. */
    private void push(String text) {
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE)
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, text));
        // Idling runs the receiver before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView rows(Activity activity) {
        // Idling and then laying out makes the list create its child views before getChildAt is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.layOut(activity);
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static int icon(View row) {
        // Robolectric's shadow records the resource a drawable was created from, which lets the
        // read and unread icons be compared by resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.image_read_status)).getDrawable()).getCreatedFromResId();
    }
}
