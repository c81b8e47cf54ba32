package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * A CursorLoader that reloads at most once per THROTTLE_MS while its rows keep changing, as a
 * running download changes its row many times a second.
 */
public class ThrottlingCursorLoader extends CursorLoader {

    private static final long THROTTLE_MS = 500;

    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        setUpdateThrottle(THROTTLE_MS);
    }
}
