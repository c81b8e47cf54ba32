/*
 * Edit screen for the shelf. It opens one ShelfFragment chosen from the stored main-page position.
 * A bottom check box selects or clears all items, and the delete button asks for confirmation
 * before the fragment deletes its selection. The fragment and activity coordinate through
 * cancelAllStatus, which unchecks the box without letting that change reach the fragment again.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.AllFragment;
import com.loopeer.android.apps.lreader.ui.fragments.BookFragment;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MainFragment;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoFragment;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class ShelfManagerActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    @InjectView(R.id.checkbox_bottom)
    CheckBox mCheckBox;

    /**
     * The single fragment that owns the selection. It is set before onCreate returns, and every
     * action here delegates to it.
     */
    private ShelfFragment mShelfFragment;
    //标识是否是从取消过来，避免取消时触发全选切换
    public boolean mFromCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        // MainFragment's page less one: 0 opens magazines, 1 books, 2 videos and the All page
        // (-1) the whole shelf. Replace takes out the fragment restored after a rotation, which
        // keeps no edit mode, so one editing fragment holds the selection.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int currentPosition = sp.getInt(MainFragment.PREF_POSITION, 0) - 1;
        if (currentPosition == 0) {
            mShelfFragment = MagazineFragment.newInstance(true);
            // All four branches use the same container and tag, so only the fragment class
            // differs.
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        } else if (currentPosition == 1) {
            mShelfFragment = BookFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        } else if (currentPosition == 2) {
            mShelfFragment = VideoFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        } else {
            mShelfFragment = AllFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        }
    }

    @OnClick(R.id.wrapper_delete)
    public void onDeletePressed() {
        // Nothing is deleted without a non-empty selection; a null or empty list only shows a
        // toast.
        if (mShelfFragment.getSelectedIds() != null && mShelfFragment.getSelectedIds().size() > 0) {
            CustomerDialogFragment.showDialog(this, "删除后不能恢复", "取消", "确认", new CustomerDialogFragment.OnButtonPressedListener() {
                // Button 1 is the cancel choice and does nothing, so the dialog just closes and
                // the selection stays.
                @Override
                public void onButton1Pressed() {

                }

                @Override
                public void onButton2Pressed() {
                    // Deletion happens only on the confirm button.
                    mShelfFragment.deleteShelf();

                }
            });
        } else
            Toast.makeText(this, "请选择要删除的期刊、图书或音频",
                    Toast.LENGTH_SHORT).show();
    }

    @OnCheckedChanged(R.id.checkbox_bottom)
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A change caused by cancelAllStatus clears the flag and stops here, leaving the
        // fragment's selection as it was. Any other change is passed to toggleCheckAll.
        if (mFromCancel == false) {
            mShelfFragment.toggleCheckAll(b);
        } else {
            mFromCancel = false;
        }
    }

    /**
     * Order matters: the flag must be set before setChecked(false). That call runs
     * onCheckedChanged synchronously when the box was checked, so a checked-to-unchecked change
     * consumes the flag there instead of calling toggleCheckAll(false).
     */
    public void cancelAllStatus() {
        mFromCancel = true;
        mCheckBox.setChecked(false);
        mShelfFragment.setIsCheckedAll();
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
