/*
 * Checks that the server rejects an audio borrow key that names another service id or carries an
 * old time. The get helper puts a GsonRequest for a given LTransform type on the application's
 * queue and polls until either listener stores a result. It then requires that result to be of the
 * expected type. audioUrl builds the keyed query that both checks send.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.transforms.VideoChildsDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.utilities.AESCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.LibraryServer;

/**
 * The borrow key rules of the audio requests, through GsonRequest on the app's queue against the
 * library server replacement (the pages' tests cover the items and unknown ids).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRequestTest {

    /**
     * Started before and stopped after each test; audioUrl takes its base URL from it.
     */
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Sends a GsonRequest through the app's queue and waits for the parsed answer. */
    private static <T extends LTransform> T get(String url, Class<T> clazz) throws Exception {
        // One reference holds either the parsed object or the VolleyError, so the wait ends on
        // whichever listener fires first.
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.GET, url,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        answer.set(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        answer.set(error);
                    }
                }, clazz);
        LReaderApplication.getInstance().getAppRequestQueue().add(request);
        assertTrue("no answer from " + url, TestSupport.waitFor(() -> answer.get() != null));
        // If the request failed, the stored VolleyError is not of the expected type, and its text
        // becomes the failure message.
        assertTrue(String.valueOf(answer.get()), clazz.isInstance(answer.get()));
        return clazz.cast(answer.get());
    }

    /** VideoInfoFragment.getRequestPath's URL, keeping the link's port. */
    private String audioUrl(String path, String id, String serviceId, long seconds) {
        // The key encrypts the service id and the time in seconds joined by a pipe, for example
        // 7001 and the current seconds.
        return server.baseUrl() + path + "?id=" + id
                + "&key=" + AESCrypt.getInstace().encrypt(serviceId + "|" + seconds)
                + "&apptoken=" + AESCrypt.createAppToken();
    }

    @Test
    public void aKeyOfAnotherItemOrAnOldTimeComesBackUnsuccessfulWithTheMessage() throws Exception {
        // Whole seconds, the unit the key carries.
        long now = System.currentTimeMillis() / 1000;
        // The time is current but the service id differs from the 7001 used below, so only the id
        // check can reject it.
        VideoDownload otherService = get(audioUrl("/api/custom/borrow/audio", "a3001", "7002", now),
                VideoDownload.class);
        // A rejected key still parses as a normal answer; the rejection shows in isSuccessed and
        // message, not as a VolleyError.
        assertFalse(otherService.isSuccessed());
        assertEquals("借阅密钥与该有声读物不符", otherService.message);

        // The service id is 7001, as in the first case, but the time is 3600 seconds old, so the
        // rejection comes from the age check.
        VideoChildsDownload stale = get(audioUrl("/api/custom/borrow/audio/files", "a3001", "7001",
                now - 3600), VideoChildsDownload.class);
        assertFalse(stale.isSuccessed());
        assertEquals("借阅密钥已过期，请校准手机时间后重试", stale.message);
    }
}
