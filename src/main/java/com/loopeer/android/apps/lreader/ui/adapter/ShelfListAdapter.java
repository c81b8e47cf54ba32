package com.loopeer.android.apps.lreader.ui.adapter;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.views.ShelfListItemView;
import com.loopeer.android.apps.lreader.utilities.ThrottlingCursorLoader;
import com.loopeer.android.providers.downloads.DownloadManager;
import com.loopeer.android.providers.downloads.Downloads;

/**
 * Cursor-backed shelf list. Each row becomes a DownloadItem and is handed to a ShelfListItemView
 * together with the editing and select-all flags.
 */
public class ShelfListAdapter extends CursorAdapter {
    /**
     * Indexed by the sortOrder passed to createLoader, so the only valid values are 0 (_id), 1
     * (recently_date) and 2 (expired_date), all descending.
     */
    private static final String[] SORT_ORDERS = {
            "_id DESC",
            "recently_date DESC",
            "expired_date DESC",
    };
    private Context mContext;
    private boolean mIsEditing = false;
    private boolean mIsCheckedAll = false;
    private ShelfFragment mShelfFragment;

    public ShelfListAdapter(ShelfFragment shelfFragment, Cursor c, boolean isShowBottom) {
        // The true flag asks CursorAdapter to requery when the cursor reports a content change.
        super(shelfFragment.getActivity(), c, true);
        // isShowBottom decides whether rows are first drawn in editing mode.
        mIsEditing = isShowBottom;
        mContext = shelfFragment.getActivity();
        mShelfFragment = shelfFragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated without a parent, so layout params on the item's root are not applied by the
        // list.
        return LayoutInflater.from(mContext).inflate(R.layout.l_shelf_list_item_finished, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindInternalView(view, cursor);
    }

    /**
     * Only takes effect on the next bind; visible rows keep their old state until the list is
     * refreshed.
     */
    public void setIsCheckedAll(boolean isChecked) {
        mIsCheckedAll = isChecked;
    }

    private void bindInternalView(View view, Cursor cursor) {
        // A view of any other type is left unbound.
        if (view instanceof ShelfListItemView) {
            ShelfListItemView listItemView = (ShelfListItemView) view;
            listItemView.setData(DownloadItem.toDownloadItem(cursor));
            listItemView.setShelfFragment(mShelfFragment);
            listItemView.updateViews(mIsEditing, mIsCheckedAll);
        }
    }

    /**
     * Each COLUMN_* value is the position of its column in DOWNLOADS_PROJECTION, and reordering
     * one means changing the other. For example, COLUMN_TITLE is 4 because "title" is the fifth
     * entry.
     */
    public static final int COLUMN_ID = 0;

    /**
     * Column containing the local filename of the download.
     */
    public static final int COLUMN_LOCAL_FILENAME = 1;

    /**
     * Column containing the MediaProvider URI.
     */
    public static final int COLUMN_MEDIAPROVIDER_URI = 2;

    /**
     * Column containing the destination of the downloaded file.
     */
    public static final int COLUMN_DESTINATION = 3;

    /**
     * Column containing the title of the download.
     */
    public static final int COLUMN_TITLE = 4;

    /**
     * Column containing the description of the download.
     */
    public static final int COLUMN_DESCRIPTION = 5;

    /**
     * Column containing the URI to be downloaded.
     */
    public static final int COLUMN_URI = 6;

    /**
     * Column containing the status of the current transfer.
     */
    public static final int COLUMN_STATUS = 7;

    /**
     * Column containing the hint for the file name used when saving the file.
     */
    public static final int COLUMN_FILE_NAME_HINT = 8;

    /**
     * Column containing the mimetype of the downloaded data.
     */
    public static final int COLUMN_MIME_TYPE = 9;

    /**
     * Column containing the total size of the file being downloaded.
     */
    public static final int COLUMN_TOTAL_SIZE_BYTES = 10;

    /**
     * Column containing the last modification timestamp of the download.
     */
    public static final int COLUMN_LAST_MODIFIED_TIMESTAMP = 11;

    /**
     * Column containing the number of bytes currently downloaded for the file
     * so far.
     */
    public static final int COLUMN_BYTES_DOWNLOADED_SO_FAR = 12;

    /**
     * Column containing the local URI for a downloaded file.
     */
    public static final int COLUMN_LOCAL_URI = 13;

    /**
     * Column containing the reason for the current download status.
     */
    public static final int COLUMN_REASON = 14;


    /**
     * The column used by loopeer to store the resource id of the download
     */
    public static final int COLUMN_RESOURCE_ID = 15;

    /**
     * The column used by loopeer to store the resource type of the download
     */
    public static final int COLUMN_RESOURCE_TYPE = 16;

    /**
     * The column used by loopeer to store the thumbnail of the download
     */
    public static final int COLUMN_THUMBNAIL = 17;
    /**
     * The column used by loopeer to store the customer data of the download
     */
    public static final int COLUMN_CUSTOMER_DATA = 18;

    /**
     * 定义是否已加密，是否解密过.
     */
    public static final int COLUMN_DECRYPTION = 19;
    /**
     * 定义当前阅读进度，章节或章节第几个图片.
     */
    public static final int COLUMN_CURRENT = 20;
    /**
     * 定义章节总数，章节图片总数.
     */
    public static final int COLUMN_TOTAL = 21;

    /**
     * Column containing the recently time.
     */
    public static final int COLUMN_RECENTLY_DATE = 22;

    /**
     * Column containing the expired days.
     */
    public static final int COLUMN_EXPIRED_DAY = 23;

    /**
     * Column containing the expired date.
     */
    public static final int COLUMN_EXPIRED_DATE = 24;

    /**
     * Column containing the borrow date.
     */
    public static final int COLUMN_BORROW_DATE = 25;

    public static final int COLUMN_UNIT_DOMAIN = 26;

    public static final int COLUMN_REQUEST_URI = 27;

    /**
     * The aliases give some columns the names used by the DownloadManager cursor. The order here
     * defines every COLUMN_* index above.
     */
    public static final String[] DOWNLOADS_PROJECTION = new String[] {
            "_id",
            "_data AS local_filename",
            "mediaprovider_uri",
            "destination",
            "title",
            "description",
            "uri",
            "status",
            "hint",
            "mimetype AS media_type",
            "total_bytes AS total_size",
            "lastmod AS last_modified_timestamp",
            "current_bytes AS bytes_so_far",
            "'placeholder' AS local_uri",
            "'placeholder' AS reason",
            "resource_id",
            "resource_type",
            "thumbnail",
            "customer_data",
            "decryption",
            "current",
            "total",
            "recently_date",
            "expired_day",
            "expired_date",
            "borrow_date",
            "unit_domain",
            "request_uri",
    };

    public static class ShelfWithResourceTypeCursorLoader extends ThrottlingCursorLoader {

        protected final Context mContext;

        public ShelfWithResourceTypeCursorLoader(final Context context, final String where,
                                                 final String[] whereArgs, final String order) {
            super(context, Downloads.Impl.LOOPEER_CONTENT_URI, DOWNLOADS_PROJECTION,
                    where, whereArgs, order);
            mContext = context;
        }

        /**
         * Every cursor this loader delivers passes through wrapCursor.
         */
        @Override
        public Cursor loadInBackground() {
            final Cursor c = super.loadInBackground();
            return loadExtras(c);
        }

        /**
         * Wraps the download cursor.
         *
         * @param c download cursor
         * @return the wrapped cursor
         */
        private Cursor loadExtras(final Cursor c) {
            return wrapCursor(c);
        }

        /**
         * Subclasses may override this to wrap differently. By default the raw cursor is
         * translated against ALL_DOWNLOADS_CONTENT_URI.
         */
        protected Cursor wrapCursor(final Cursor c) {
            return new DownloadManager.CursorTranslator(c,
                    Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI);
        }

    }

    /**
     * Builds the shelf query. "all" lists every type except mp3, and any other value matches that
     * type exactly; a non-empty search also filters on the title.
     */
    public static Loader<Cursor> createLoader(Context context, String resourceType, int sortOrder,
                                              String querySearch) {
        String where = null;
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(querySearch)) {
            where = ("all".equalsIgnoreCase(resourceType) ? "resource_type!=?" : "resource_type=?") + " AND title LIKE ? ";
            // The search text is wrapped in % for a substring match, so "abc" becomes "%abc%". A %
            // or _ typed into the search also acts as a LIKE wildcard.
            whereArgs = new String[] {"all".equalsIgnoreCase(resourceType) ? "mp3" : resourceType, "%" + querySearch + "%"};
        } else if ("all".equalsIgnoreCase(resourceType)) {
            where = "resource_type!=?";
            whereArgs = new String[] {"mp3"};
        } else {
            where = "resource_type=?";
            whereArgs = new String[] {String.valueOf(resourceType)};
        }
        return new ShelfWithResourceTypeCursorLoader(context, where,
                whereArgs, SORT_ORDERS[sortOrder]);
    }
}
