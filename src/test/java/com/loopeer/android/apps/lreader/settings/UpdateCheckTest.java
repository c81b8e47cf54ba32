/*
 * Drives the app's update check from the settings screen and from the main screen's start against
 * a local library server, and checks what the user sees. Each settings test goes through
 * checkFromSettings, which taps the update row and keeps the progress dialog in the progress
 * field. Later assertions tell a newer dialog from that one by identity. The offer appears as a
 * dialog fragment tagged customer_dialog, which waitForOffer polls for. Each test that starts a
 * server stores it in server, so tearDown can stop it.
 */
package com.loopeer.android.apps.lreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.TestSupport;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import server.LibraryServer;

/**
 * The update check against the server replacement, whose catalogue offers version 2.1 while the
 * app is 1.0: from the settings screen (with its progress dialog) and silently at start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Gives each test its own copy of the server data, so one test can edit the catalogue without
     * touching the stub files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Left null by the test that starts no server; tearDown passes it on in either case.
     */
    private LibraryServer server;

    /**
     * The progress dialog captured right after the tap; later checks compare the latest dialog
     * against it by identity.
     */
    private AlertDialog progress;

    @After
    public void tearDown() {
        // Runs after each test, failed ones too.
        TestSupport.stopServer(server);
    }

    @Test
    public void aNewerVersionIsOfferedAndAcceptingItDownloadsThePackage() throws Exception {
        server = TestSupport.startServer();
        SettingActivity activity = checkFromSettings();

        // The offer arrives with the server's answer, so the test waits for its fragment; by then
        // the progress dialog must be closed.
        DialogFragment offer = waitForOffer(activity);
        assertFalse(progress.isShowing());
        // The expected text uses the app's own format string, so only the inserted values are
        // checked here, not the wording.
        assertEquals(activity.getString(R.string.update_tips, "LReader", "2.1", "Android 4.0 及以上"),
                ((TextView) offer.getView().findViewById(android.R.id.message)).getText().toString());

        // button2 is the one the test treats as accepting: exactly one download request must
        // follow it.
        offer.getView().findViewById(android.R.id.button2).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The requested package is the server base address plus the catalogue's file path for
        // version 2.1.
        assertEquals(server.baseUrl() + "/files/app/lreader-2.1.apk", shadowOf(request).getUri().toString());
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        // Copies the stub data tree into the temporary folder, so the catalogue can be changed for
        // this test alone.
        Path data = folder.getRoot().toPath();
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk is pre-order, so each directory is copied, as an empty directory, before
            // its contents. The first path is the source root itself; it resolves to the still
            // empty temporary folder, which REPLACE_EXISTING allows.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path catalogue = data.resolve("catalogue.properties");
        // Sets the offered version to the app's own, so the check finds nothing newer; the
        // catalogue line must read exactly app.version=2.1 for the swap to happen.
        Files.write(catalogue, new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)
                .replace("app.version=2.1", "app.version=1.0").getBytes(StandardCharsets.UTF_8));
        // Port 0 takes any free port, so the address is only known from baseUrl afterwards, which
        // is why the property is set after the start.
        server = LibraryServer.start(data, 0);
        System.setProperty("lreader.server", server.baseUrl());

        SettingActivity activity = checkFromSettings();
        // A dialog other than the progress one must appear; this is why checkFromSettings keeps
        // the progress dialog.
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress));
        assertFalse(progress.isShowing());
        assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No offer fragment, only the plain message.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("customer_dialog"));
    }

    @Test
    public void aFailedRequestOnlyClosesTheDialog() throws Exception {
        server = TestSupport.startServer();
        // Stopping the freshly started server leaves an address where nothing answers, so the
        // request fails.
        server.stop();
        SettingActivity activity = checkFromSettings();

        assertTrue(TestSupport.waitFor(() -> !progress.isShowing()));
        // The latest dialog is still the progress one, so the failure raised no dialog of its own.
        assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("customer_dialog"));
    }

    @Test
    public void mainActivityChecksSilentlyAtStart() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume, and the check starts from
        // there with no tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitForOffer(activity);
        // The offer still comes, but no progress or other alert dialog was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Not pointed at the server replacement, both checks ask for their addresses as written, over
     * HTTPS. The addresses are taken from the proxy look-up, which refuses, so nothing leaves here.
     */
    @Test
    public void updateChecksAskOverHttps() throws Exception {
        // Copy-on-write because the selector is called from the request threads while the test
        // thread reads the list.
        List<String> asked = new CopyOnWriteArrayList<String>();
        // Kept so the finally block can restore it; the default selector is global to the JVM and
        // would otherwise refuse every later connection.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
                // Each call throws, so no request can go on to connect.
                throw new IllegalArgumentException("no network here");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            checkFromSettings();
            assertTrue(TestSupport.waitFor(() -> !progress.isShowing()));
            Robolectric.buildActivity(MainActivity.class).setup();
            // At least two asks, one per screen; repeats are tolerated.
            assertTrue(TestSupport.waitFor(() -> asked.size() >= 2));
        } finally {
            ProxySelector.setDefault(system);
        }
        // The list is the failure message, so a wrong scheme or host shows up in the report.
        assertTrue(asked.toString(), asked.contains("https://dps.reader.example/api/app/version"));
        assertTrue(asked.toString(), asked.contains("https://dps.service.example/api/app/version"));
    }

    /** Taps the update row and checks that the progress dialog shows while the server answers. */
    private SettingActivity checkFromSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.text_settings_update).performClick();
        // The tap shows the dialog at once, so it is already the latest alert dialog here.
        progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在检查更新",
                ((TextView) progress.findViewById(R.id.tv_loading)).getText().toString());
        return activity;
    }

    /**
     * Polls until a fragment with the offer's tag is attached and returns it; the cast expects
     * that fragment to be a DialogFragment.
     */
    private static DialogFragment waitForOffer(FragmentActivity activity) throws Exception {
        assertTrue(TestSupport.waitFor(() ->
                activity.getSupportFragmentManager().findFragmentByTag("customer_dialog") != null));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("customer_dialog");
    }
}
