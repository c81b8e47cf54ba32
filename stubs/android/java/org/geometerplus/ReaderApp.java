// Stand-in for org.geometerplus.ReaderApp, the Application class of the reader engine the app is
// built on (not available). It keeps the running instance, the User-Agent string and a hook for
// the reading progress that the reader reports.
package org.geometerplus;

import android.app.Application;
import android.os.Build;

public abstract class ReaderApp extends Application {

    public static String nativeAgent;

    private static ReaderApp ourInstance;

    public ReaderApp() {
        ourInstance = this;
    }

    public static ReaderApp getInstance() {
        return ourInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nativeAgent = getInternalPackageName() + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Called by the reader each time it shows a page: read of total pages of the download id.
     * The engine keeps nothing itself; subclasses store it.
     */
    public void updateRead(long id, long total, long read) {
    }

    public abstract String getInternalPackageName();
}
