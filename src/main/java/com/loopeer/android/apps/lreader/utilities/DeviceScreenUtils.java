/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel, and reads the
 * screen width in pixels.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;

public class DeviceScreenUtils {

    public static int dp2px(int dp, Context context) {
        // For example, 3dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
