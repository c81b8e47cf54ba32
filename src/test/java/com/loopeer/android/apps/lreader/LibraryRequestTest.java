package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoChildsDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.utilities.AESCrypt;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import server.LibraryServer;

/**
 * The app's requests (GsonRequest on the app's queue, the Retrofit update check) against the
 * library server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRequestTest {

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
    static <T extends LTransform> T get(String url, Class<T> clazz) throws Exception {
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
        assertTrue(String.valueOf(answer.get()), clazz.isInstance(answer.get()));
        return clazz.cast(answer.get());
    }

    /** The scanned link with what BookInfoFragment / MagazineInfoFragment append to it. */
    static String borrowUrl(String link, String type) {
        String domain = Uri.parse(link).getHost().substring(0, Uri.parse(link).getHost().indexOf("."));
        return link + "&DragonClientCode=" + URLEncoder.encode("YOUR_CLIENT_CODE")
                + "&clientcount=" + DownloadUtil.getDownloadCount(type, domain)
                + "&clientid=" + LReaderApplication.getAppInfo().deviceId;
    }

    /** VideoInfoFragment.getRequestPath's URL, keeping the link's port. */
    private String audioUrl(String path, String id, String serviceId, long seconds) {
        return server.baseUrl() + path + "?id=" + id
                + "&key=" + AESCrypt.getInstace().encrypt(serviceId + "|" + seconds)
                + "&apptoken=" + AESCrypt.createAppToken();
    }

    @Test
    public void bookAndMagazineLinksGetTheirItems() throws Exception {
        BookDownload book = get(borrowUrl(server.link("b1001"), "book"), BookDownload.class);
        assertTrue(book.message, book.isSuccessed());
        assertEquals("灯塔守望人", book.bookInfo.bookName);
        assertEquals(server.baseUrl() + "/files/books/b1001.txt", book.bookInfo.downloadUrl);
        assertEquals(30, book.bookInfo.expiredDay);

        MagazineDownload magazine = get(borrowUrl(server.link("m2001"), "magazine"),
                MagazineDownload.class);
        assertTrue(magazine.message, magazine.isSuccessed());
        assertEquals("城市漫步", magazine.magazine.magazineName);
        assertEquals("5d3c1a70-0000-4b00-8000-00000000m001", magazine.magazine.getGuid());
        assertEquals(4, magazine.magazine.articles.size());
    }

    @Test
    public void audioLinkGetsItsItemAndChapters() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        VideoDownload audio = get(audioUrl("/api/custom/borrow/audio", "a3001", "7001", now),
                VideoDownload.class);
        assertTrue(audio.message, audio.isSuccessed());
        assertEquals("海边的声音", audio.videoInfo.videoName);
        assertEquals(7, audio.videoInfo.Config.LimitDays);

        VideoChildsDownload files = get(audioUrl("/api/custom/borrow/audio/files", "a3001", "7001",
                now), VideoChildsDownload.class);
        assertTrue(files.message, files.isSuccessed());
        assertEquals(3, files.VideosChilds.size());
        assertEquals(server.baseUrl() + "/files/audio/a3001-2.wav",
                files.VideosChilds.get(1).FileURL);
    }

    @Test
    public void updateCheckGetsTheVersion() throws Exception {
        final AtomicReference<AppVersion> answer = new AtomicReference<AppVersion>();
        ServiceUtils.getAppService(RuntimeEnvironment.getApplication(), "http://dps.reader.example/api")
                .newUpdateService()
                .getAppVersion(Utilities.createUpdateAppToken(), new Callback<AppVersion>() {
                    @Override
                    public void success(AppVersion appVersion, retrofit.client.Response response) {
                        answer.set(appVersion);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw error;
                    }
                });
        assertTrue(TestSupport.waitFor(() -> answer.get() != null));
        assertTrue(answer.get().message, answer.get().isSuccessed());
        assertEquals("2.1", answer.get().Data.Version);
        assertEquals(server.baseUrl() + "/files/app/lreader-2.1.apk", answer.get().updateurl);
    }

    @Test
    public void unknownIdAndBadKeyComeBackUnsuccessfulWithTheMessage() throws Exception {
        String unknown = server.link("b1001").replace("b1001", "b9999");
        BookDownload book = get(borrowUrl(unknown, "book"), BookDownload.class);
        assertFalse(book.isSuccessed());
        assertEquals("图书不存在：b9999", book.message);

        long now = System.currentTimeMillis() / 1000;
        VideoDownload otherService = get(audioUrl("/api/custom/borrow/audio", "a3001", "7002", now),
                VideoDownload.class);
        assertFalse(otherService.isSuccessed());
        assertEquals("借阅密钥与该有声读物不符", otherService.message);

        VideoChildsDownload stale = get(audioUrl("/api/custom/borrow/audio/files", "a3001", "7001",
                now - 3600), VideoChildsDownload.class);
        assertFalse(stale.isSuccessed());
        assertEquals("借阅密钥已过期，请校准手机时间后重试", stale.message);
    }
}
