/*
 * Builds the popup's view on each show and adds it to the given root, centred and as wide as the
 * root, then removes it when either button is tapped. The activity supplies the inflater context,
 * the reader app receives the bookmark, and the selected text is fixed at construction.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Shows the reader's selected text in a panel (layout l_highlight_popup) laid over the reader's
 * root layout. Its submit button marks the selection as a highlight; both buttons close it.
 */
public class LReaderHighLightPopup {

    private final FBReader mActivity;
    private final RelativeLayout mRoot;
    private final FBReaderApp mReader;
    private final String mSelectedText;
    /**
     * The view added by the latest show; null until show runs.
     */
    private View mView;

    public LReaderHighLightPopup(FBReader activity, RelativeLayout root, FBReaderApp reader, String selectedText) {
        mActivity = activity;
        mRoot = root;
        mReader = reader;
        mSelectedText = selectedText;
    }

    public void show() {
        // Inflating against mRoot without attaching lets the layout's own attributes resolve,
        // while the addView call below applies the explicit params.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.l_highlight_popup, mRoot, false);
        ((TextView) mView.findViewById(R.id.text_content)).setText(mSelectedText);
        mView.findViewById(R.id.text_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark is taken from the reader's current selection, not from
                // mSelectedText, and this happens before the panel is removed.
                mReader.addSelectionBookmark();
                dismiss();
            }
        });
        mView.findViewById(R.id.text_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRoot.addView(mView, params);
    }

    private void dismiss() {
        mRoot.removeView(mView);
    }
}
