package com.loopeer.android.apps.lreader.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

/**
 * The skins are day (the layouts' own colours) and night. The choice is kept in the default
 * preferences. updateThemes walks a view tree and turns each colour of the other skin into its
 * counterpart of the chosen one, after the pairs of colour names in R (x and x_night): the text
 * colour of text views and plain colour backgrounds. Colours outside these pairs stay as they are.
 */
public class SkinUtils {

    public static final int SKIN_DAY = 0;
    public static final int SKIN_NIGHT = 1;

    private static final String KEY_SKIN = "skin";

    private static final int[][] COLOR_PAIRS = {
            {R.color.background_titlebar, R.color.background_titlebar_night},
            {R.color.text_color_primary, R.color.text_color_primary_night},
            {R.color.text_body_1, R.color.text_body_1_night},
            {R.color.text_body_2, R.color.text_body_2_night},
            {R.color.text_body_3, R.color.text_body_3_night},
            {R.color.shelf_text_body_1, R.color.shelf_text_body_1_night},
            {R.color.shelf_text_body_2, R.color.shelf_text_body_2_night},
            {R.color.shelf_text_body_3, R.color.shelf_text_body_3_night},
    };

    public static int getSkin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_SKIN, SKIN_DAY);
    }

    public static void setSkin(Context context, int skin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_SKIN, skin).apply();
    }

    public static void updateThemes(Activity activity, View view) {
        Resources res = activity.getResources();
        boolean night = getSkin(activity) == SKIN_NIGHT;
        int[] from = new int[COLOR_PAIRS.length];
        int[] to = new int[COLOR_PAIRS.length];
        for (int i = 0; i < COLOR_PAIRS.length; i++) {
            from[i] = res.getColor(COLOR_PAIRS[i][night ? 0 : 1]);
            to[i] = res.getColor(COLOR_PAIRS[i][night ? 1 : 0]);
        }
        applyColors(view, from, to);
    }

    private static void applyColors(View view, int[] from, int[] to) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            for (int i = 0; i < from.length; i++) {
                if (color == from[i]) {
                    view.setBackgroundColor(to[i]);
                    break;
                }
            }
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int color = textView.getCurrentTextColor();
            for (int i = 0; i < from.length; i++) {
                if (color == from[i]) {
                    textView.setTextColor(to[i]);
                    break;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColors(group.getChildAt(i), from, to);
            }
        }
    }
}
