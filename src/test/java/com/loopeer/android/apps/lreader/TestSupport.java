package com.loopeer.android.apps.lreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import server.LibraryServer;

/**
 * What the tests share: the library server replacement on 127.0.0.1, with the update addresses
 * pointed at it, and a bounded wait that runs the main looper while worker threads answer.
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
}
