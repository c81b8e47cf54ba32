// Stand-in for org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary of the reader
// engine the app is built on (not available): the library singleton with the reader's first-use
// hint stage (0: the hint has not been shown yet).
package org.geometerplus.zlibrary.ui.android.library;

import org.geometerplus.zlibrary.core.options.ZLIntegerOption;

public class ZLAndroidLibrary {

    private static ZLAndroidLibrary ourInstance;

    public final ZLIntegerOption ScreenHintStageOption =
            new ZLIntegerOption("LookNFeel", "ScreenHintStage", 0);

    public static ZLAndroidLibrary Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLAndroidLibrary();
        }
        return ourInstance;
    }
}
