/*
 * Builds, without showing, an AlertDialog whose content is the progress_dialog layout with the
 * message in its text line; the private constructor leaves create as the only way to get one.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

/**
 * A small dialog with a spinning progress bar and one line of text (layout progress_dialog).
 */
public class LightProgressDialog extends AlertDialog {

    private LightProgressDialog(Context context) {
        super(context);
    }

    public static AlertDialog create(Context context, String message) {
        LightProgressDialog dialog = new LightProgressDialog(context);
        // A null parent means the layout root's own layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        ((TextView) view.findViewById(R.id.tv_loading)).setText(message);
        dialog.setView(view);
        return dialog;
    }
}
