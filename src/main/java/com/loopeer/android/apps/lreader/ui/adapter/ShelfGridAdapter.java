package com.loopeer.android.apps.lreader.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;

/**
 * Cursor-backed shelf grid. Each row becomes a DownloadItem and is handed to a ShelfGridItemView
 * together with the editing and select-all flags, as ShelfListAdapter does for the list.
 */
public class ShelfGridAdapter extends CursorAdapter {
    private Context mContext;
    private boolean mIsEditing = false;
    private boolean mIsCheckedAll = false;
    private ShelfFragment mShelfFragment;

    public ShelfGridAdapter(ShelfFragment shelfFragment, Cursor c, boolean isShowBottom) {
        super(shelfFragment.getActivity(), c, true);
        mIsEditing = isShowBottom;
        mContext = shelfFragment.getActivity();
        mShelfFragment = shelfFragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(R.layout.l_shelf_grid_item, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof ShelfGridItemView) {
            ShelfGridItemView gridItemView = (ShelfGridItemView) view;
            gridItemView.setData(DownloadItem.toDownloadItem(cursor));
            gridItemView.setShelfFragment(mShelfFragment);
            gridItemView.updateViews(mIsEditing, mIsCheckedAll);
        }
    }

    /**
     * Only takes effect on the next bind.
     */
    public void setIsCheckedAll(boolean isChecked) {
        mIsCheckedAll = isChecked;
    }
}
