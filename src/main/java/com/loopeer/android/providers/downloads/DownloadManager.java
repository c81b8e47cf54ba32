package com.loopeer.android.providers.downloads;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

/**
 * Reading side of the download store.
 */
public class DownloadManager {

    /**
     * The shelf's cursor as the store gives it. The status column already holds
     * android.app.DownloadManager's values. The 'placeholder' columns local_uri and reason pass
     * through unchanged: nothing reads local_uri, and the reason DownloadItem reads is not used.
     */
    public static class CursorTranslator extends CursorWrapper {

        public CursorTranslator(Cursor cursor, Uri baseUri) {
            super(cursor);
        }
    }
}
