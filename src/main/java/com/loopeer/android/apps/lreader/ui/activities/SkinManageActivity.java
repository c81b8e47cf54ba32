/*
 * Shows a grid of the day and night skins, saves a tapped skin through SkinUtils and redraws the
 * grid so the check mark follows the choice. Three parallel arrays give each grid position a skin
 * id, a picture and a name. SkinAdapter reads these arrays and asks SkinUtils for the stored skin
 * on every getView, so the mark reflects the saved setting and not a remembered selection.
 * onCreate injects views before using them.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;

/**
 * Lists the day and night skins and stores the chosen one through SkinUtils. The chosen skin is
 * marked with a check.
 */
public class SkinManageActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener,
        AdapterView.OnItemClickListener {

    /**
     * SKINS, SKIN_IMAGES and SKIN_NAMES must keep the same length and order, because getCount uses
     * SKINS.length for all three. Position 0 is day in each array and position 1 is night.
     */
    private static final int[] SKINS = {SkinUtils.SKIN_DAY, SkinUtils.SKIN_NIGHT};
    private static final int[] SKIN_IMAGES = {R.drawable.ic_l_skin_day, R.drawable.ic_l_skin_night};
    private static final int[] SKIN_NAMES = {R.string.skin_day, R.string.skin_night};

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(R.id.grid_publish_bar)
    GridView mGridView;

    private SkinAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manage);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        mAdapter = new SkinAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position can index SKINS directly because the grid has exactly SKINS.length cells. For
        // example, tapping position 1 saves SKIN_NIGHT. notifyDataSetChanged then reruns getView,
        // which moves the check to the second cell.
        SkinUtils.setSkin(this, SKINS[position]);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }

    private class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SKINS.length;
        }

        @Override
        public Object getItem(int position) {
            return SKINS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinHolder holder;
            // A recycled cell carries its SkinHolder in its tag. This means the three views are
            // looked up once per inflated cell, not on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(SkinManageActivity.this).inflate(R.layout.l_skin_item, parent, false);
                holder = new SkinHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SkinHolder) convertView.getTag();
            }
            // Reads the stored skin on each bind. The matching cell shows its check (VISIBLE), and
            // the other cell hides it (GONE, taking no space).
            boolean checked = SKINS[position] == SkinUtils.getSkin(SkinManageActivity.this);
            holder.mSkinImage.setImageResource(SKIN_IMAGES[position]);
            holder.mSkinText.setText(SKIN_NAMES[position]);
            holder.mCheckedImage.setVisibility(checked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    static class SkinHolder {
        @InjectView(R.id.image_skin)
        ImageView mSkinImage;
        @InjectView(R.id.image_skin_checked)
        ImageView mCheckedImage;
        @InjectView(R.id.text_skin)
        TextView mSkinText;

        SkinHolder(View convertView) {
            ButterKnife.inject(this, convertView);
        }
    }
}
