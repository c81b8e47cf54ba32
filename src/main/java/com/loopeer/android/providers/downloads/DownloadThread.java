package com.loopeer.android.providers.downloads;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one pending row's uri over HTTP into its _data file. The row turns running, its
 * current_bytes and total_bytes follow the transfer, and it ends successful or failed. Every write
 * is made only while the row is still running, so a pause, restart or delete stops the transfer at
 * its next write. A row with bytes already in its file continues from the file's end.
 */
class DownloadThread implements Runnable {

    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_MIN_TIME_MS = 500;
    private static final long PROGRESS_MIN_BYTES = 4096;
    private static final String WHERE_RUNNING = Downloads.Impl.COLUMN_STATUS + "=?";
    private static final String[] ARGS_RUNNING = {String.valueOf(Downloads.Impl.STATUS_RUNNING)};

    private final DownloadProvider mProvider;
    private final long mId;
    private final Uri mRowUri;

    DownloadThread(DownloadProvider provider, long id) {
        mProvider = provider;
        mId = id;
        mRowUri = ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id);
    }

    @Override
    public void run() {
        try {
            download();
        } finally {
            mProvider.onDownloadThreadEnd(mId);
        }
    }

    private void download() {
        String url;
        String path;
        long currentBytes;
        Cursor cursor = mProvider.getOpenHelper().getReadableDatabase().query(
                DownloadProvider.TABLE,
                new String[] {Downloads.Impl.COLUMN_URI, Downloads.Impl._DATA,
                        Downloads.Impl.COLUMN_CURRENT_BYTES},
                Downloads.Impl._ID + "=? AND " + Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] {String.valueOf(mId), String.valueOf(Downloads.Impl.STATUS_PENDING)},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(0);
            path = cursor.getString(1);
            currentBytes = cursor.getLong(2);
        } finally {
            cursor.close();
        }

        ContentValues running = new ContentValues();
        running.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
        if (mProvider.update(mRowUri, running, Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] {String.valueOf(Downloads.Impl.STATUS_PENDING)}) == 0) {
            return;
        }

        HttpURLConnection connection = null;
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            long offset = currentBytes > 0 && file.exists() ? file.length() : 0;

            connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && offset > 0) {
                // The file was already whole when the row was paused (after its last progress
                // write), so there is nothing left to fetch.
                ContentValues whole = new ContentValues();
                whole.put(Downloads.Impl.COLUMN_CURRENT_BYTES, offset);
                whole.put(Downloads.Impl.COLUMN_TOTAL_BYTES, offset);
                whole.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESSFUL);
                updateIfRunning(whole);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            long length = connection.getContentLengthLong();
            long totalBytes = length < 0 ? -1 : offset + length;

            ContentValues start = new ContentValues();
            start.put(Downloads.Impl.COLUMN_TOTAL_BYTES, totalBytes);
            start.put(Downloads.Impl.COLUMN_CURRENT_BYTES, offset);
            start.put(Downloads.Impl.COLUMN_MIME_TYPE, connection.getContentType());
            if (!updateIfRunning(start)) {
                return;
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, offset > 0);
            long bytes = offset;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastUpdate = SystemClock.uptimeMillis();
                long lastBytes = bytes;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    bytes += read;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastUpdate >= PROGRESS_MIN_TIME_MS
                            && bytes - lastBytes >= PROGRESS_MIN_BYTES) {
                        lastUpdate = now;
                        lastBytes = bytes;
                        ContentValues progress = new ContentValues();
                        progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, bytes);
                        if (!updateIfRunning(progress)) {
                            return;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }

            ContentValues done = new ContentValues();
            done.put(Downloads.Impl.COLUMN_CURRENT_BYTES, bytes);
            done.put(Downloads.Impl.COLUMN_TOTAL_BYTES, bytes);
            done.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESSFUL);
            updateIfRunning(done);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ContentValues failed = new ContentValues();
            failed.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_FAILED);
            updateIfRunning(failed);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean updateIfRunning(ContentValues values) {
        return mProvider.update(mRowUri, values, WHERE_RUNNING, ARGS_RUNNING) > 0;
    }
}
