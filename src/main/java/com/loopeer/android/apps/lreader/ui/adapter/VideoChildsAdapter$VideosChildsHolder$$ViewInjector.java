/*
 * Binds and clears the three views of a VideosChildsHolder: inject finds each id in the source
 * through the finder and casts it to the field's type.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class VideoChildsAdapter$VideosChildsHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final VideoChildsAdapter.VideosChildsHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.video_position, "field 'text_position'");
        target.text_position = (TextView) view;
        view = finder.findRequiredView(source, R.id.video_item_title, "field 'text_title'");
        target.text_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.video_item_im, "field 'imageView'");
        target.imageView = (ImageView) view;
    }

    /**
     * Nulls the same three fields so the holder keeps no view references.
     */
    public static void reset(VideoChildsAdapter.VideosChildsHolder target) {
        target.text_position = null;
        target.text_title = null;
        target.imageView = null;
    }
}
