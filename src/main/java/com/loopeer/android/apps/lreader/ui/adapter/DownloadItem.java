package com.loopeer.android.apps.lreader.ui.adapter;

import android.database.Cursor;

public class DownloadItem {

    public long downloadId;
    public String thumbnail;
    public String type;
    public String title;
    public int status;
    public long totalBytes;
    public long currentBytes;
    public String fileName;
    public String mimeType;
    public int mReason;
    public String customerData;

    public String mVideourl;
    public String mVideoResourceId;

    /**
     * 是否已加密，是否解密过.
     */
    public boolean mIsDecryption;

    /**
     * Reading progress and its total, taken from the current and total columns.
     */
    public int mCurrent;
    public int mTotal;

    public int mExpiredDay;

    public long mExpiredDate;

    public long mBorrowDate;

    public String mDoMain;
    public String mRequestUri;

    /**
     * Reads the row the cursor is positioned on and does not move the cursor. Each field is read
     * once from its own column. The video and request fields are filled at the end from the uri,
     * resource_id, request_uri and unit_domain columns.
     */
    public static DownloadItem toDownloadItem(Cursor cursor) {
        DownloadItem item = new DownloadItem();
        item.downloadId = cursor.getInt(ShelfListAdapter.COLUMN_ID);
        item.thumbnail = cursor.getString(ShelfListAdapter.COLUMN_THUMBNAIL);
        item.type = cursor.getString(ShelfListAdapter.COLUMN_RESOURCE_TYPE);
        item.title = cursor.getString(ShelfListAdapter.COLUMN_TITLE);
        item.status = cursor.getInt(ShelfListAdapter.COLUMN_STATUS);
        item.totalBytes = cursor.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
        item.currentBytes = cursor.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        item.fileName = cursor.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
        item.mimeType = cursor.getString(ShelfListAdapter.COLUMN_MIME_TYPE);
        item.customerData = cursor.getString(ShelfListAdapter.COLUMN_CUSTOMER_DATA);
        item.mReason = cursor.getInt(ShelfListAdapter.COLUMN_REASON);
        // Only a stored value of exactly 1 counts as true; 0, 2 or any other value gives false.
        item.mIsDecryption = cursor.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1;
        item.mCurrent = cursor.getInt(ShelfListAdapter.COLUMN_CURRENT);
        item.mTotal = cursor.getInt(ShelfListAdapter.COLUMN_TOTAL);
        item.mExpiredDay = cursor.getInt(ShelfListAdapter.COLUMN_EXPIRED_DAY);
        item.mExpiredDate = cursor.getLong(ShelfListAdapter.COLUMN_EXPIRED_DATE);
        item.mBorrowDate = cursor.getLong(ShelfListAdapter.COLUMN_BORROW_DATE);

        // The download uri column doubles as the video url, and resource_id as the video resource
        // id.
        item.mVideourl = cursor.getString(ShelfListAdapter.COLUMN_URI);
        item.mVideoResourceId = cursor.getString(ShelfListAdapter.COLUMN_RESOURCE_ID);

        item.mRequestUri = cursor.getString(ShelfListAdapter.COLUMN_REQUEST_URI);
        item.mDoMain = cursor.getString(ShelfListAdapter.COLUMN_UNIT_DOMAIN);
        return item;
    }
}
