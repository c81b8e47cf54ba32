// Stand-in for org.geometerplus.fbreader.fbreader.FBReaderApp of the reader engine the app is
// built on (not available): the reader's model, holding its text view.
package org.geometerplus.fbreader.fbreader;

import android.widget.TextView;

public class FBReaderApp {

    private final FBView myTextView;

    public FBReaderApp(TextView pageWidget) {
        myTextView = new FBView(pageWidget);
    }

    public FBView getTextView() {
        return myTextView;
    }

    /**
     * Marks the selected text of the page as a highlight.
     */
    public void addSelectionBookmark() {
        myTextView.highlightSelection();
    }
}
