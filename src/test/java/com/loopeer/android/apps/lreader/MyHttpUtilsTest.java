/*
 * Checks MyHttpUtils's send and download helpers against a LibraryServer started for each test on
 * the stub data folder. Each request answers on another thread. The callbacks therefore drop their
 * outcome into an AtomicReference, and the test polls it with TestSupport.waitFor, which also runs
 * the main looper between checks. Errors are stored in the same reference, so a failing request
 * ends the wait too and surfaces as a mismatch in the assertion that follows.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordador.MyHttpUtils;
import com.lordador.RequestCallBack;
import com.lordador.RequestCallBackDownLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import server.LibraryServer;

/**
 * The com.lordador helpers over xUtils against the library server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilsTest {

    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server on a free port. tearDown stops it and clears the system
        // property that startServer set.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * Stores either the body or "error: " plus the throwable. Either way waitFor's non-null check
     * ends, and a failure shows its text in the assertion instead of timing out.
     */
    private static RequestCallBack into(final AtomicReference<String> body) {
        return new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                body.set(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                body.set("error: " + ex);
            }
        };
    }

    @Test
    public void sendHandsThePageBodyToTheCallBack() throws Exception {
        // The expected body is the stub file's bytes decoded as UTF-8, the same file the server
        // exposes under /files/books/b1001.txt.
        String page = new String(Files.readAllBytes(Paths.get("stubs/server/data/books/b1001.txt")),
                StandardCharsets.UTF_8);
        final AtomicReference<String> get = new AtomicReference<String>();
        new MyHttpUtils().send(server.baseUrl() + "/files/books/b1001.txt", into(get));
        assertTrue(TestSupport.waitFor(() -> get.get() != null));
        assertEquals(page, get.get());

        final AtomicReference<String> post = new AtomicReference<String>();
        // POST form: the URL is the server's borrow link for b1002 plus the client parameters that
        // TestSupport.borrowAnswer also appends. The answer is JSON that carries that book's name.
        new MyHttpUtils().send(MyHttpUtils.POST,
                new RequestParams(server.link("b1002") + "&DragonClientCode=c&clientcount=0&clientid=d"),
                into(post));
        assertTrue(TestSupport.waitFor(() -> post.get() != null));
        assertTrue(post.get(), post.get().contains("\"bookName\":\"园艺小札\""));
    }

    @Test
    public void downloadSavesTheServedBytesAndHandsTheFileToOnSuccess() throws Exception {
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/audio/a3001-1.wav"));
        // The target lies in the application's cache dir. onSuccess must hand back a File equal to
        // it by absolute path, and the saved bytes must match the served file exactly.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a3001-1.wav");
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new MyHttpUtils().download(server.baseUrl() + "/files/audio/a3001-1.wav",
                target.getAbsolutePath(), true, true, new RequestCallBackDownLoad() {
                    @Override
                    public void onSuccess(Object file) {
                        result.set(file);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        result.set(ex);
                    }
                });
        assertTrue(TestSupport.waitFor(() -> result.get() != null));
        assertEquals(target.getAbsoluteFile(), ((File) result.get()).getAbsoluteFile());
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }
}
