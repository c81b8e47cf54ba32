// Stand-in for org.geometerplus.android.fbreader.util.FBReaderUtil of the reader engine the app
// is built on (not available): opens the reader activity on a downloaded file.
package org.geometerplus.android.fbreader.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.geometerplus.android.fbreader.FBReader;

public class FBReaderUtil {

    /**
     * type is 1 for a book and 2 for a magazine. The stand-in reader shows plain text, so it needs
     * neither the type, the decryption flag nor the extras.
     */
    public static void startReader(Context context, long downloadId, String path, int type,
                                   boolean decryption, Bundle extras) {
        Intent intent = new Intent(context, FBReader.class);
        intent.putExtra(FBReader.EXTRA_DOWNLOAD_ID, downloadId);
        intent.putExtra(FBReader.EXTRA_PATH, path);
        context.startActivity(intent);
    }
}
