package com.loopeer.android.providers.downloads;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.io.File;

/**
 * Reading side of the download store.
 */
public class DownloadManager {

    /**
     * The cursor's 'placeholder' columns get their values: local_uri is the file's URI (or the
     * row's URI on baseUri while it has no file) and reason is 0. The status column already holds
     * android.app.DownloadManager's values and passes through.
     */
    public static class CursorTranslator extends CursorWrapper {
        private static final String COLUMN_LOCAL_URI = "local_uri";
        private static final String COLUMN_REASON = "reason";
        private static final String COLUMN_LOCAL_FILENAME = "local_filename";

        private final Uri mBaseUri;

        public CursorTranslator(Cursor cursor, Uri baseUri) {
            super(cursor);
            mBaseUri = baseUri;
        }

        @Override
        public int getInt(int columnIndex) {
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            if (getColumnName(columnIndex).equals(COLUMN_REASON)) {
                return 0;
            }
            return super.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            String column = getColumnName(columnIndex);
            if (column.equals(COLUMN_LOCAL_URI)) {
                return getLocalUri();
            }
            if (column.equals(COLUMN_REASON)) {
                return "0";
            }
            return super.getString(columnIndex);
        }

        private String getLocalUri() {
            String localPath = super.getString(getColumnIndexOrThrow(COLUMN_LOCAL_FILENAME));
            if (localPath == null) {
                long id = super.getLong(getColumnIndexOrThrow(Downloads.Impl._ID));
                return ContentUris.withAppendedId(mBaseUri, id).toString();
            }
            return Uri.fromFile(new File(localPath)).toString();
        }
    }
}
