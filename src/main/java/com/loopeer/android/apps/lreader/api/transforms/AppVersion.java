package com.loopeer.android.apps.lreader.api.transforms;

import com.loopeer.android.apps.lreader.api.LTransform;

/**
 * The update check's answer. Data.Version is the newest version name (a number such as "2.1"),
 * updateurl the address of its package.
 */
public class AppVersion extends LTransform {

    public float ver;

    public String summary;

    public String updateurl;

    public Data Data;

    public static class Data {

        public String Version;

        public String Compatibility;
    }
}
