// Stand-in for org.geometerplus.android.fbreader.FBAndroidAction of the reader engine the app is
// built on (not available): a reader action bound to the reader activity and its model.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class FBAndroidAction {

    protected final FBReader BaseActivity;
    protected final FBReaderApp Reader;

    protected FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
        BaseActivity = baseActivity;
        Reader = fbreader;
    }

    protected abstract void run(Object... params);
}
