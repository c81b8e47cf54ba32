package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Context;
import android.content.CursorLoader;

import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.providers.downloads.Downloads;

/**
 * The download rows of one item for its page. For "book", "magazine" and "video" it is the row
 * whose resource id is the guid, in the shelf's column layout (0 _id, 1 local file, 7 status,
 * 10 total bytes, 12 bytes so far, 18 customer data, 19 decryption, 23 expiry days, 25 borrow
 * date). For "mp3" it is the chapter rows of the audio item whose guid is given: 0 _id, 1 item
 * id (the chapter's Sequence), 2 status, 3 the item's guid, 4 local file, 5 chapter JSON, 6 title,
 * 7 total bytes, 8 bytes so far.
 */
public class DownloadCursorLoader extends CursorLoader {

    private static final String[] ITEM_PROJECTION = new String[] {
            "_id",
            "item_id",
            "status",
            "resource_id",
            "_data AS local_filename",
            "customer_data",
            "title",
            "total_bytes AS total_size",
            "current_bytes AS bytes_so_far",
    };

    public DownloadCursorLoader(Context context, String resourceType, String resourceId) {
        super(context, Downloads.Impl.LOOPEER_CONTENT_URI,
                "mp3".equals(resourceType) ? ITEM_PROJECTION : ShelfListAdapter.DOWNLOADS_PROJECTION,
                "resource_type=? AND resource_id=?", new String[] {resourceType, resourceId},
                "mp3".equals(resourceType) ? "CAST(item_id AS INTEGER), item_id" : "_id");
    }
}
