/*
 * Small view helpers: a typed findViewById, setting a background across API levels, and a
 * visibility setter.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class UiUtilities {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View parent, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from Jelly Bean on; older versions have only setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets the visibility only on a view that exists and only when it changes.
     */
    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
