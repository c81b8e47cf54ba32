/*
 * Reader action that reads the text currently selected in the reader's text view. It shows a
 * highlight popup for that text, attached to the RelativeLayout root given at construction.
 */
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import com.loopeer.android.apps.lreader.ui.views.LReaderHighLightPopup;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionHighLightAction extends FBAndroidAction {
    private RelativeLayout root;

    SelectionHighLightAction(FBReader baseActivity, FBReaderApp fbreader,RelativeLayout root) {
        super(baseActivity, fbreader);
        this.root=root;
    }


    @Override
    protected void run(Object... params) {
        String text = this.Reader.getTextView().getSelectedText();

        // A new popup is built on each run.
        LReaderHighLightPopup mHighLight = new LReaderHighLightPopup(BaseActivity, root,
                this.Reader, text);
        mHighLight.show();
    }

}
