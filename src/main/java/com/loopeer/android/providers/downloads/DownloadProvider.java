package com.loopeer.android.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The downloads table over SQLite. Inserting or updating a row to STATUS_PENDING starts its
 * download (DownloadThread) on a background executor; deleting a row deletes its file (and an
 * audio item's chapter rows with theirs). Every change is notified on the row's URI under
 * LOOPEER_CONTENT_URI, so that loaders refresh.
 */
public class DownloadProvider extends ContentProvider {

    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "downloads";

    private static final int DOWNLOADS = 1;
    private static final int DOWNLOADS_ID = 2;
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "loopeer_downloads", DOWNLOADS);
        sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "loopeer_downloads/#", DOWNLOADS_ID);
    }

    private SQLiteOpenHelper mOpenHelper;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DownloadThread");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Ids of the rows that have a DownloadThread queued or running.
     */
    private final Set<Long> mActiveIds = Collections.synchronizedSet(new HashSet<Long>());

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + "("
                    + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Downloads.Impl._DATA + " TEXT,"
                    + Downloads.Impl.COLUMN_MEDIAPROVIDER_URI + " TEXT,"
                    + Downloads.Impl.COLUMN_DESTINATION + " INTEGER,"
                    + Downloads.Impl.COLUMN_TITLE + " TEXT,"
                    + Downloads.Impl.COLUMN_DESCRIPTION + " TEXT,"
                    + Downloads.Impl.COLUMN_URI + " TEXT,"
                    + Downloads.Impl.COLUMN_STATUS + " INTEGER,"
                    + Downloads.Impl.COLUMN_FILE_NAME_HINT + " TEXT,"
                    + Downloads.Impl.COLUMN_MIME_TYPE + " TEXT,"
                    + Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1,"
                    + Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER,"
                    + Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_RESOURCE_ID + " TEXT,"
                    + Downloads.Impl.COLUMN_RESOURCE_TYPE + " TEXT,"
                    + Downloads.Impl.COLUMN_THUMBNAIL + " TEXT,"
                    + Downloads.Impl.COLUMN_CUSTOMER_DATA + " TEXT,"
                    + Downloads.Impl.COLUMN_DECRYPTION + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_CURRENT + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_TOTAL + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_RECENTLY_DATE + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_EXPIRED_DAY + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_EXPIRED_DATE + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_BORROW_DATE + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_UNIT_DOMAIN + " TEXT,"
                    + Downloads.Impl.COLUMN_REQUEST_URI + " TEXT,"
                    + Downloads.Impl.COLUMN_ITEM_ID + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        // A download that was running when the process ended starts again where its file ends.
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        mOpenHelper.getWritableDatabase().update(TABLE, values, Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] {String.valueOf(Downloads.Impl.STATUS_RUNNING)});
        startPendingDownloads();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] args = selectionArgs;
        if (sURIMatcher.match(uri) == DOWNLOADS_ID) {
            selection = whereWithId(selection);
            args = argsWithId(selectionArgs, ContentUris.parseId(uri));
        }
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, args,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(),
                Downloads.Impl.LOOPEER_CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
        Uri rowUri = ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        startPendingDownloads();
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] args = selectionArgs;
        Uri notifyUri = Downloads.Impl.LOOPEER_CONTENT_URI;
        if (sURIMatcher.match(uri) == DOWNLOADS_ID) {
            long id = ContentUris.parseId(uri);
            selection = whereWithId(selection);
            args = argsWithId(selectionArgs, id);
            notifyUri = ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id);
        }
        ContentValues row = new ContentValues(values);
        row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        int count = mOpenHelper.getWritableDatabase().update(TABLE, row, selection, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(notifyUri, null);
            Integer status = values.getAsInteger(Downloads.Impl.COLUMN_STATUS);
            if (status != null && status == Downloads.Impl.STATUS_PENDING) {
                startPendingDownloads();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] args = selectionArgs;
        Uri notifyUri = Downloads.Impl.LOOPEER_CONTENT_URI;
        if (sURIMatcher.match(uri) == DOWNLOADS_ID) {
            long id = ContentUris.parseId(uri);
            selection = whereWithId(selection);
            args = argsWithId(selectionArgs, id);
            notifyUri = ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, id);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        List<String> paths = new ArrayList<String>();
        List<String> audioIds = new ArrayList<String>();
        Cursor cursor = db.query(TABLE, new String[] {Downloads.Impl._DATA,
                        Downloads.Impl.COLUMN_RESOURCE_TYPE, Downloads.Impl.COLUMN_RESOURCE_ID},
                selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                if ("video".equals(cursor.getString(1))) {
                    audioIds.add(cursor.getString(2));
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, selection, args);
        // An audio item's chapters ("mp3" rows under its guid) go with it, files and all.
        for (String audioId : audioIds) {
            delete(Downloads.Impl.LOOPEER_CONTENT_URI, Downloads.Impl.COLUMN_RESOURCE_TYPE
                    + "=? AND " + Downloads.Impl.COLUMN_RESOURCE_ID + "=?",
                    new String[] {"mp3", audioId});
        }
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(notifyUri, null);
        }
        return count;
    }

    SQLiteOpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    /**
     * Queues a DownloadThread for every pending row that has none yet.
     */
    void startPendingDownloads() {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE,
                new String[] {Downloads.Impl._ID}, Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] {String.valueOf(Downloads.Impl.STATUS_PENDING)}, null, null,
                Downloads.Impl._ID);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (mActiveIds.add(id)) {
                    mExecutor.execute(new DownloadThread(this, id));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Called by a DownloadThread when it ends; the row may have become pending again meanwhile.
     */
    void onDownloadThreadEnd(long id) {
        mActiveIds.remove(id);
        startPendingDownloads();
    }

    private static String whereWithId(String selection) {
        String where = Downloads.Impl._ID + "=?";
        return selection == null || selection.length() == 0
                ? where : "(" + selection + ") AND " + where;
    }

    private static String[] argsWithId(String[] selectionArgs, long id) {
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[length + 1];
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, length);
        }
        args[length] = String.valueOf(id);
        return args;
    }
}
