/*
 * Lists stored messages and lets the user select and delete them. onResume reloads the list from
 * the database each time and switches the animator between the list and the empty view. Edit mode
 * is turned on from the titlebar or by checking the bottom checkbox, and it shows the bottom bar
 * and the row checkboxes. The selection lives in the activity's mSelectedMessages set, which the
 * row holders and the adapter's select-all both update through putMessageToSeleted. Delete removes
 * each selected message from the database and the adapter, then leaves edit mode.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagesActivity  extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener{

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.bottom_bar)
    RelativeLayout mBottomBar;
    @InjectView(R.id.checkbox_bottom)
    CheckBox mBottomCheckbox;

    private MessageAdapter mAdapter;
    private boolean mIsEditing = false;
    /**
     * False only between setUnCheckbox's setChecked(false) and the listener call that it triggers,
     * so that listener skips exactly one change made by the code.
     */
    private boolean mIsClickCheckbox = true;
    private Set<Message> mSelectedMessages = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        // The adapter starts with a null list, so getCount returns 0 until onResume calls
        // replaceWith.
        mAdapter = new MessageAdapter(this, null);
        mListView.setAdapter(mAdapter);
        if (mIsEditing) {
            mBottomBar.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Message> messageList = Message.getFromDatabase(this);
        // For a null or empty result the adapter keeps its old list, but the empty view is shown
        // instead of it.
        if (messageList != null && messageList.size() > 0) {
            mAdapter.replaceWith(messageList);
            mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
        } else {
            mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {
        mIsEditing = !mIsEditing;
        toggleTitleText();
    }

    /**
     * Leaving edit mode first clears the bottom checkbox quietly, then setSelectAll(false) removes
     * each listed message from the set. Without setUnCheckbox first, the bottom listener would run
     * select-all handling again.
     */
    private void toggleTitleText() {
        if (mIsEditing) {
            mBottomBar.setVisibility(View.VISIBLE);
            mTitlebarView.setRightText(getString(R.string.titlebar_title_cancel));
        } else {
            mBottomBar.setVisibility(View.GONE);
            setUnCheckbox();
            mAdapter.setSelectAll(false);
            mTitlebarView.setRightText(getString(R.string.titlebar_title_edit));
        }
        mAdapter.setEditing(mIsEditing);
    }

    @OnClick(R.id.bottom_delete_content)
    public void onDeletePressed() {
        // Removes from the database and the adapter list while iterating the set, then notifies
        // once. Because the flag is flipped, the toggle leaves edit mode, and the set is cleared
        // last.
        for (Message message : mSelectedMessages) {
            Message.deleteFromDatabase(this, message);
            mAdapter.remove(message);
        }
        mIsEditing = !mIsEditing;
        toggleTitleText();
        mAdapter.notifyDataSetChanged();
        mSelectedMessages.clear();
    }

    /**
     * Stored in each row view's tag. On every getView it receives the row's message and the
     * adapter's flags through setData before layout runs.
     */
    static class MessageeHolder implements View.OnClickListener{
        @InjectView(R.id.image_read_status)
        public ImageView mReadIcon;
        @InjectView(R.id.text_message_content)
        public TextView mMessageTextView;
        @InjectView(R.id.text_message_created_at)
        public TextView mCreateAtTextView;
        @InjectView(R.id.checkbox)
        public CheckBox mCheckBox;

        private Message mMessage;
        private boolean isEditing;
        private boolean isSelectAll;
        private MessagesActivity messagesActivity;

        MessageeHolder(MessagesActivity messagesActivity ,View convertView) {
            ButterKnife.inject(this, convertView);
            convertView.setOnClickListener(this);
            this.messagesActivity = messagesActivity;
        }

        @Override
        public void onClick(View v) {
            // Opens the detail screen only outside edit mode and only once a message is bound.
            if (isEditing || mMessage == null) return;
            NavUtil.startMessageDetailActivity(messagesActivity, mMessage);
        }

        public void setData(Message message, boolean isEditing, boolean isSelectAll) {
            mMessage = message;
            this.isEditing = isEditing;
            this.isSelectAll = isSelectAll;
        }

        public void layout() {
            if (mMessage != null) {
                mMessageTextView.setText(mMessage.message);
                mCreateAtTextView.setText(TimeDateUtils.getFormatTime(mMessage.createdAt));
                if (mMessage.isRead) {
                    mReadIcon.setImageResource(R.drawable.ic_l_reader_message_hasread);
                    mMessageTextView.setTextColor(messagesActivity.getResources().getColor(R.color.color_c7c6c6));
                } else {
                    mReadIcon.setImageResource(R.drawable.ic_l_reader_message_unread);
                    mMessageTextView.setTextColor(messagesActivity.getResources().getColor(R.color.color_404040));
                }
                if (isEditing || isSelectAll) {
                    UiUtilities.setVisibilitySafe(mCheckBox, View.VISIBLE);
                } else {
                    UiUtilities.setVisibilitySafe(mCheckBox, View.GONE);
                }
                // The checked state comes from the activity's set rather than isSelectAll, so
                // reused row views show their own message's state. setData runs first, so the
                // change listener fired here writes the new row's message back into the set
                // unchanged.
                if (messagesActivity.mSelectedMessages.contains(mMessage)) {
                    mCheckBox.setChecked(true);
                } else {
                    mCheckBox.setChecked(false);
                }
            }
        }

        @OnCheckedChanged(R.id.checkbox)
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking a row while select-all is on also clears the bottom checkbox, without
            // deselecting the other rows.
            if (isSelectAll && !isChecked) {
                isSelectAll = false;
                messagesActivity.setUnCheckbox();
            }
            messagesActivity.putMessageToSeleted(isChecked, mMessage);
        }
    }

    private static class MessageAdapter extends BaseAdapter{

        private MessagesActivity mContext;
        private List<Message> mMessages;
        private boolean isEditing = false;
        private boolean isSelectAll = false;

        public MessageAdapter(MessagesActivity context, List<Message> messages) {
            mContext = context;
            mMessages = messages;
        }

        public void setEditing(boolean isEditing) {
            this.isEditing = isEditing;
            notifyDataSetChanged();
        }

        public void setSelectAll(boolean isSelectAll) {
            this.isSelectAll = isSelectAll;
            // Every message of the list, not only the rows drawn on screen.
            for (int i = 0; i < getCount(); i++) {
                mContext.putMessageToSeleted(isSelectAll, getItem(i));
            }
            notifyDataSetChanged();
        }

        public void replaceWith(List<Message> messages) {
            mMessages = messages;
            notifyDataSetChanged();
        }

        public void remove(Message message) {
            // Does not notify the list; onDeletePressed calls notifyDataSetChanged after its loop.
            mMessages.remove(message);
        }

        @Override
        public int getCount() {
            return mMessages != null ? mMessages.size() : 0;
        }

        @Override
        public Message getItem(int position) {
            // Not null-safe, but getCount is 0 while mMessages is null, so the list does not ask
            // for items then.
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = convertView;
            // A recycled view is reused only when its tag already holds a holder; otherwise a new
            // row is inflated and tagged.
            if (retView == null || !(retView.getTag() instanceof MessageeHolder)) {
                retView = LayoutInflater.from(mContext).inflate(R.layout.l_message_item, null);
                retView.setTag(new MessageeHolder(mContext, retView));
            }
            MessageeHolder holder = (MessageeHolder) retView.getTag();
            holder.setData(getItem(position), isEditing, isSelectAll);
            holder.layout();

            return retView;
        }

    }

    @OnCheckedChanged(R.id.checkbox_bottom)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the one change caused by setUnCheckbox. Otherwise checking enters edit mode if
        // needed and selects all messages, and unchecking clears them.
        if (mIsClickCheckbox) {
            if (!mIsEditing) {
                mIsEditing = true;
                toggleTitleText();
            }
            mAdapter.setSelectAll(isChecked);
        } else {
            mIsClickCheckbox = true;
        }
   }

    // Unchecks the bottom checkbox without triggering select-all handling
    private void setUnCheckbox() {
        // Acts only when the box is checked, because setChecked(false) on an unchecked box fires
        // no listener, and the flag would stay false and swallow the next real click.
        if (mBottomCheckbox.isChecked()) {
            mIsClickCheckbox = false;
            mBottomCheckbox.setChecked(false);
        }
    }

    /**
     * Adding an element already present, or removing one that is absent, leaves the set unchanged.
     */
    private void putMessageToSeleted(boolean isSelected, Message message) {
        if (isSelected) {
            if (!mSelectedMessages.contains(message)) {
                mSelectedMessages.add(message);
            }
        } else {
            mSelectedMessages.remove(message);
        }
    }
}
