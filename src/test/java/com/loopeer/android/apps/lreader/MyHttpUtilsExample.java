package com.loopeer.android.apps.lreader;

import com.lordador.MyHttpUtils;
import com.lordador.RequestCallBack;
import com.lordador.RequestCallBackDownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import server.LibraryServer;

/**
 * An example of the com.lordador helpers' use, run by name (its name keeps it out of the plain
 * test run): against the library server replacement it GETs a book's borrow answer through send
 * and downloads the book's file through download, and prints both.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilsExample {

    @Test
    public void run() throws Exception {
        LibraryServer server = TestSupport.startServer();
        try {
            MyHttpUtils http = new MyHttpUtils();

            final AtomicReference<String> page = new AtomicReference<String>();
            http.send(server.link("b1001") + "&DragonClientCode=example&clientcount=0&clientid=example",
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            page.set(result);
                        }
                    });
            TestSupport.waitFor(() -> page.get() != null);
            System.out.println("send: " + page.get());

            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b1001.txt");
            final AtomicReference<Object> file = new AtomicReference<Object>();
            http.download(server.baseUrl() + "/files/books/b1001.txt", target.getPath(), true, true,
                    new RequestCallBackDownLoad() {
                        @Override
                        public void onSuccess(Object result) {
                            file.set(result);
                        }
                    });
            TestSupport.waitFor(() -> file.get() != null);
            System.out.println("download: " + file.get() + " (" + target.length() + " bytes)");
        } finally {
            TestSupport.stopServer(server);
        }
    }
}
