// Stand-in for org.geometerplus.zlibrary.core.options.ZLIntegerOption of the reader engine the
// app is built on (not available): an integer setting kept in the app's SharedPreferences.
package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.ReaderApp;

public class ZLIntegerOption {

    private static final String PREFERENCES = "zlibrary_options";

    private final String myKey;
    private final int myDefaultValue;

    public ZLIntegerOption(String group, String optionName, int defaultValue) {
        myKey = group + ":" + optionName;
        myDefaultValue = defaultValue;
    }

    private static SharedPreferences preferences() {
        return ReaderApp.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getValue() {
        return preferences().getInt(myKey, myDefaultValue);
    }

    public void setValue(int value) {
        preferences().edit().putInt(myKey, value).apply();
    }
}
