/*
 * Inflates its own layout into itself, then forwards sort presses and every text change to
 * whichever listeners were set last. Both listeners are called without a null check, so both must
 * be set before the user can press sort or type.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopeer.android.apps.lreader.R;

/**
 * The shelf's search bar (layout l_search_bar): a text field whose text is handed to the
 * OnSearchListener as it changes (an empty text clears the search), and a sort button.
 */
public class SearchBar extends LinearLayout {

    private EditText mEditSearch;
    private OnSortPressedListener mOnSortPressedListener;
    private OnSearchListener mOnSearchListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's views as children, so the lookups below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.l_search_bar, this);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        findViewById(R.id.view_searchbar_sort).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSortPressedListener.onSortPressed();
            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including text set in code, and passes the whole current
                // text rather than just the change.
                mOnSearchListener.onSearch(s.toString());
            }
        });
    }

    public void setOnSortPressedListener(OnSortPressedListener listener) {
        mOnSortPressedListener = listener;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    public interface OnSortPressedListener {
        void onSortPressed();
    }

    public interface OnSearchListener {
        void onSearch(String search);
    }
}
