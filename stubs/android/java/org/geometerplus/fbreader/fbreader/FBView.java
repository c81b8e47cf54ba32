// Stand-in for org.geometerplus.fbreader.fbreader.FBView of the reader engine the app is built
// on (not available): the text view of the page on screen, with its selection and highlights.
package org.geometerplus.fbreader.fbreader;

import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

public class FBView {

    private static final int HIGHLIGHT_COLOR = 0x80FFD54F;

    private final TextView myWidget;

    FBView(TextView widget) {
        myWidget = widget;
    }

    /**
     * The selected text of the page, or "" when nothing is selected.
     */
    public String getSelectedText() {
        int start = Math.min(myWidget.getSelectionStart(), myWidget.getSelectionEnd());
        int end = Math.max(myWidget.getSelectionStart(), myWidget.getSelectionEnd());
        if (start < 0 || start == end) {
            return "";
        }
        return myWidget.getText().subSequence(start, end).toString();
    }

    void highlightSelection() {
        int start = Math.min(myWidget.getSelectionStart(), myWidget.getSelectionEnd());
        int end = Math.max(myWidget.getSelectionStart(), myWidget.getSelectionEnd());
        if (start < 0 || start == end) {
            return;
        }
        Spannable text = (Spannable) myWidget.getText();
        text.setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Selection.removeSelection(text);
    }
}
