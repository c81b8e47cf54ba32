package com.loopeer.android.apps.lreader.utilities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.api.entities.Book;
import com.loopeer.android.apps.lreader.api.entities.Magazine;
import com.loopeer.android.apps.lreader.api.entities.Video;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.providers.downloads.Downloads;

import java.io.File;

/**
 * Writes the rows of the download store for what the pages borrow, and acts on them. A row with
 * an address is fetched by the store into the folder PrefUtils holds; an audio item's own row has
 * nothing to fetch (its chapters are "mp3" rows of their own) and is complete at once.
 */
public class DownloadUtil {

    public interface OnDownloadStart {
        void onDownloadStart();
    }

    private final ContentResolver mResolver;

    public DownloadUtil(Context context) {
        mResolver = context.getContentResolver();
    }

    public void pauseDownload(long downloadId) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED);
        mResolver.update(getRowUri(downloadId), values,
                Downloads.Impl.COLUMN_STATUS + "=? OR " + Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] {String.valueOf(Downloads.Impl.STATUS_PENDING),
                        String.valueOf(Downloads.Impl.STATUS_RUNNING)});
    }

    public void resumeDownload(long downloadId) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        mResolver.update(getRowUri(downloadId), values, Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] {String.valueOf(Downloads.Impl.STATUS_PAUSED)});
    }

    /**
     * Fetches the row's file again from its first byte, whatever its status.
     */
    public void restartDownload(long downloadId) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
        mResolver.update(getRowUri(downloadId), values, null, null);
    }

    /**
     * Removes the row; the store deletes its file with it.
     */
    public void markRowDeleted(long downloadId) {
        mResolver.delete(getRowUri(downloadId), null, null);
    }

    public static void downloadBook(FragmentActivity activity, BookDownload bookDownload,
                                    OnDownloadStart onDownloadStart) {
        Book book = bookDownload.bookInfo;
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_TITLE, book.bookName);
        values.put(Downloads.Impl.COLUMN_THUMBNAIL, book.bookCover);
        values.put(Downloads.Impl.COLUMN_CUSTOMER_DATA, new Gson().toJson(bookDownload));
        values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, book.fileSize * 1024L);
        putLoan(values, book.expiredDay);
        values.put(Downloads.Impl.COLUMN_UNIT_DOMAIN, getUnitDomain(book.downloadUrl));
        writeRow(activity, values, "book", book.guid, null, book.downloadUrl);
        onDownloadStart.onDownloadStart();
    }

    public static void downloadMagazine(FragmentActivity activity,
                                        MagazineDownload magazineDownload,
                                        OnDownloadStart onDownloadStart) {
        Magazine magazine = magazineDownload.magazine;
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_TITLE, magazine.magazineName);
        values.put(Downloads.Impl.COLUMN_THUMBNAIL, magazine.coverPicList);
        values.put(Downloads.Impl.COLUMN_CUSTOMER_DATA, new Gson().toJson(magazineDownload));
        values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, magazine.fileSize * 1024L);
        putLoan(values, magazine.expiredDay);
        values.put(Downloads.Impl.COLUMN_UNIT_DOMAIN, getUnitDomain(magazine.downloadUrl));
        writeRow(activity, values, "magazine", magazine.getGuid(), null, magazine.downloadUrl);
        onDownloadStart.onDownloadStart();
    }

    public static void downloadVideo(FragmentActivity activity, VideoDownload videoDownload,
                                     OnDownloadStart onDownloadStart) {
        Video video = videoDownload.videoInfo;
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_TITLE, video.videoName);
        values.put(Downloads.Impl.COLUMN_THUMBNAIL, video.getVideoCover_http());
        values.put(Downloads.Impl.COLUMN_CUSTOMER_DATA, new Gson().toJson(videoDownload));
        values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, video.fileSize * 1024L);
        putLoan(values, video.Config.LimitDays);
        values.put(Downloads.Impl.COLUMN_UNIT_DOMAIN, videoDownload.unitDomain);
        values.put(Downloads.Impl.COLUMN_REQUEST_URI, video.request_uri);
        writeRow(activity, values, "video", video.guid, null, null);
        onDownloadStart.onDownloadStart();
    }

    /**
     * One chapter of an audio item, as an "mp3" row under the item's guid.
     */
    public static void downloadVideoItem(VideosChilds videosChilds, FragmentActivity activity,
                                         OnDownloadStart onDownloadStart) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_TITLE, videosChilds.Title);
        values.put(Downloads.Impl.COLUMN_THUMBNAIL, videosChilds.ImageUrl);
        values.put(Downloads.Impl.COLUMN_CUSTOMER_DATA, new Gson().toJson(videosChilds));
        values.put(Downloads.Impl.COLUMN_BORROW_DATE, System.currentTimeMillis());
        writeRow(activity, values, "mp3", videosChilds.partentID, videosChilds.Sequence,
                videosChilds.getFileURL_http());
        onDownloadStart.onDownloadStart();
    }

    /**
     * @param size in KB
     * @return whether the download folder can be made and has room for size
     */
    public static boolean checkStorgeSize(Context context, long size) {
        File dir = getDownloadDir(context);
        dir.mkdirs();
        return dir.getUsableSpace() > size * 1024;
    }

    /**
     * Number of rows of the type that the unit (domain) lent.
     */
    public static int getDownloadCount(String resourceType, String domain) {
        Cursor cursor = LReaderApplication.getInstance().getContentResolver().query(
                Downloads.Impl.LOOPEER_CONTENT_URI, new String[] {Downloads.Impl._ID},
                Downloads.Impl.COLUMN_RESOURCE_TYPE + "=? AND "
                        + Downloads.Impl.COLUMN_UNIT_DOMAIN + "=?",
                new String[] {resourceType, domain}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the reading progress of the row and marks it as read now.
     */
    public static void updateRead(long id, long total, long read) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_TOTAL, total);
        values.put(Downloads.Impl.COLUMN_CURRENT, read);
        values.put(Downloads.Impl.COLUMN_RECENTLY_DATE, System.currentTimeMillis());
        LReaderApplication.getInstance().getContentResolver().update(getRowUri(id), values, null,
                null);
    }

    /**
     * Removes every row (and its file) whose loan has run out.
     *
     * @return true when something was removed
     */
    public static boolean deleteExpiredShelfs() {
        ContentResolver resolver = LReaderApplication.getInstance().getContentResolver();
        boolean deleted = false;
        Cursor cursor = resolver.query(Downloads.Impl.LOOPEER_CONTENT_URI,
                new String[] {Downloads.Impl._ID, Downloads.Impl.COLUMN_BORROW_DATE,
                        Downloads.Impl.COLUMN_EXPIRED_DAY},
                Downloads.Impl.COLUMN_EXPIRED_DAY + ">?", new String[] {"0"}, null);
        try {
            while (cursor.moveToNext()) {
                if (Utilities.expiredDay(cursor.getLong(1), cursor.getInt(2))) {
                    deleted |= resolver.delete(getRowUri(cursor.getLong(0)), null, null) > 0;
                }
            }
        } finally {
            cursor.close();
        }
        return deleted;
    }

    private static Uri getRowUri(long downloadId) {
        return ContentUris.withAppendedId(Downloads.Impl.LOOPEER_CONTENT_URI, downloadId);
    }

    /**
     * The loan starts now and lasts expiredDay days (0: no limit, which sorts as the longest).
     */
    private static void putLoan(ContentValues values, int expiredDay) {
        long now = System.currentTimeMillis();
        values.put(Downloads.Impl.COLUMN_BORROW_DATE, now);
        values.put(Downloads.Impl.COLUMN_EXPIRED_DAY, expiredDay);
        values.put(Downloads.Impl.COLUMN_EXPIRED_DATE,
                expiredDay > 0 ? now + expiredDay * TimeDateUtils.DAY_MILLIS : Long.MAX_VALUE);
    }

    /**
     * The unit is named by the first label of its host, as the scanned links name it.
     */
    private static String getUnitDomain(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        int dot = host.indexOf('.');
        return dot > 0 ? host.substring(0, dot) : host;
    }

    private static File getDownloadDir(Context context) {
        return new File(PrefUtils.getStorage(context));
    }

    /**
     * Writes the row of the resource (and chapter, for "mp3"). A row borrowed again keeps its
     * file when it is complete; otherwise it is fetched again from url. Without url the row is
     * complete at once.
     */
    private static void writeRow(Context context, ContentValues values, String resourceType,
                                 String resourceId, String itemId, String url) {
        ContentResolver resolver = context.getContentResolver();
        values.put(Downloads.Impl.COLUMN_RESOURCE_TYPE, resourceType);
        values.put(Downloads.Impl.COLUMN_RESOURCE_ID, resourceId);
        values.put(Downloads.Impl.COLUMN_ITEM_ID, itemId);
        values.put(Downloads.Impl.COLUMN_URI, url);

        String where = Downloads.Impl.COLUMN_RESOURCE_TYPE + "=? AND "
                + Downloads.Impl.COLUMN_RESOURCE_ID + "=?";
        String[] whereArgs = new String[] {resourceType, resourceId};
        if (itemId != null) {
            where += " AND " + Downloads.Impl.COLUMN_ITEM_ID + "=?";
            whereArgs = new String[] {resourceType, resourceId, itemId};
        }
        long id = -1;
        int status = 0;
        Cursor cursor = resolver.query(Downloads.Impl.LOOPEER_CONTENT_URI,
                new String[] {Downloads.Impl._ID, Downloads.Impl.COLUMN_STATUS}, where, whereArgs,
                null);
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                status = cursor.getInt(1);
            }
        } finally {
            cursor.close();
        }

        if (url == null) {
            values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESSFUL);
        } else if (status == Downloads.Impl.STATUS_SUCCESSFUL) {
            values.remove(Downloads.Impl.COLUMN_TOTAL_BYTES);
        } else {
            String fileName = resourceType + "_" + resourceId
                    + (itemId == null ? "" : "_" + itemId) + getExtension(url);
            values.put(Downloads.Impl._DATA, new File(getDownloadDir(context),
                    fileName.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath());
            values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
            // With "Wi-Fi only" on and no Wi-Fi, a borrow waits paused on the shelf until the user
            // resumes it; a chapter ("mp3", not on the shelf) is fetched on the user's own tap.
            values.put(Downloads.Impl.COLUMN_STATUS, !"mp3".equals(resourceType)
                    && PrefUtils.isWifiAutoDownload(context) && !NetUtils.isWifiConnected(context)
                    ? Downloads.Impl.STATUS_PAUSED : Downloads.Impl.STATUS_PENDING);
        }
        if (id == -1) {
            resolver.insert(Downloads.Impl.LOOPEER_CONTENT_URI, values);
        } else {
            resolver.update(getRowUri(id), values, null, null);
        }
    }

    private static String getExtension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }
}
