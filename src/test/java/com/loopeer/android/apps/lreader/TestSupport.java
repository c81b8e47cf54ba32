package com.loopeer.android.apps.lreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.providers.downloads.Downloads;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import server.LibraryServer;

/**
 * What the tests share: the library server replacement on 127.0.0.1, with the update addresses
 * pointed at it, a bounded wait that runs the main looper while worker threads answer, and the
 * steps and look-ups that several tests take.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server replacement on a free port and points the app's update addresses at it. */
    public static LibraryServer startServer() throws Exception {
        LibraryServer server = LibraryServer.start(Paths.get("stubs/server/data"), 0);
        System.setProperty("lreader.server", server.baseUrl());
        return server;
    }

    public static void stopServer(LibraryServer server) {
        System.clearProperty("lreader.server");
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The server's answer to the borrow request of a book or magazine page for the item. */
    public static <T> T borrowAnswer(LibraryServer server, String id, Class<T> type) throws Exception {
        String url = server.link(id) + "&DragonClientCode=c&clientcount=0&clientid=d";
        try (InputStream in = new URL(url).openStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
    }

    /** The status of the download row, or -1 once it is gone. */
    public static int status(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id),
                new String[] {Downloads.Impl.COLUMN_STATUS}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Taps the title bar's scan icon and hands the scan's answer back to MainActivity. */
    public static void scan(MainActivity main, String link) {
        main.findViewById(R.id.titlebar).findViewById(R.id.view_titlebar_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(NavUtil.Key.QR_TEXT, link));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that opens a detail screen of its own on the link. */
    public static Intent pageIntent(Class<? extends Activity> page, String link) {
        return new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra(NavUtil.Key.API_URL, link)
                .putExtra(NavUtil.Key.DOMAIN, "127");
    }

    /** Lays the activity's window out on a 480 x 800 screen, so that lists make their rows. */
    public static View layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
