package com.loopeer.android.providers.downloads;

import android.net.Uri;

/**
 * The app's own store of downloads: the URIs, the column names and the status values of
 * DownloadProvider's table.
 */
public final class Downloads {

    private Downloads() {
    }

    public static final class Impl {

        private Impl() {
        }

        public static final String AUTHORITY = "com.loopeer.android.apps.lreader.downloads";

        /**
         * The rows of the shelf. A row's own URI is this one with its _id appended, and every
         * change of a row is notified on that URI.
         */
        public static final Uri LOOPEER_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/loopeer_downloads");

        /**
         * The base URI the shelf hands to CursorTranslator; nothing queries it.
         */
        public static final Uri ALL_DOWNLOADS_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/all_downloads");

        public static final String _ID = "_id";
        /**
         * The local file of the download.
         */
        public static final String _DATA = "_data";
        public static final String COLUMN_MEDIAPROVIDER_URI = "mediaprovider_uri";
        public static final String COLUMN_DESTINATION = "destination";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        /**
         * The address the file is fetched from.
         */
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_FILE_NAME_HINT = "hint";
        public static final String COLUMN_MIME_TYPE = "mimetype";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_LAST_MODIFICATION = "lastmod";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        /**
         * guid of the book, magazine or audio item; for an "mp3" row the guid of its audio item.
         */
        public static final String COLUMN_RESOURCE_ID = "resource_id";
        /**
         * "book", "magazine", "video" or "mp3".
         */
        public static final String COLUMN_RESOURCE_TYPE = "resource_type";
        public static final String COLUMN_THUMBNAIL = "thumbnail";
        /**
         * The JSON of the answer the page held: BookDownload, MagazineDownload, VideoDownload, or
         * one VideosChilds for an "mp3" row.
         */
        public static final String COLUMN_CUSTOMER_DATA = "customer_data";
        public static final String COLUMN_DECRYPTION = "decryption";
        /**
         * Reading position and its total.
         */
        public static final String COLUMN_CURRENT = "current";
        public static final String COLUMN_TOTAL = "total";
        public static final String COLUMN_RECENTLY_DATE = "recently_date";
        /**
         * Length of the loan in days, 0 for no limit.
         */
        public static final String COLUMN_EXPIRED_DAY = "expired_day";
        public static final String COLUMN_EXPIRED_DATE = "expired_date";
        public static final String COLUMN_BORROW_DATE = "borrow_date";
        public static final String COLUMN_UNIT_DOMAIN = "unit_domain";
        public static final String COLUMN_REQUEST_URI = "request_uri";
        /**
         * The Sequence of an "mp3" row's chapter.
         */
        public static final String COLUMN_ITEM_ID = "item_id";

        /**
         * The values of android.app.DownloadManager's STATUS_* constants, which the app compares
         * the status column with.
         */
        public static final int STATUS_PENDING = 1;
        public static final int STATUS_RUNNING = 2;
        public static final int STATUS_PAUSED = 4;
        public static final int STATUS_SUCCESSFUL = 8;
        public static final int STATUS_FAILED = 16;
    }
}
