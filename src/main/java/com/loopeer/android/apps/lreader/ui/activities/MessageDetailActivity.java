/*
 * Shows one pushed message. onCreate takes the Message from the Intent extra under
 * NavUtil.Key.MESSAGE, fills the content and time views, and writes the read state to the store
 * only if the message was still unread. The title bar's left icon finishes the screen.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;

/**
 * Shows one pushed message with its time, and marks it read once it has been opened.
 */
public class MessageDetailActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(R.id.text_message_content)
    TextView mMessageTextView;
    @InjectView(R.id.text_message_created_at)
    TextView mCreateAtTextView;

    private Message mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);

        // Precondition: the starting Intent carries extras holding a Message under this key.
        mMessage = (Message) getIntent().getExtras().get(NavUtil.Key.MESSAGE);
        mMessageTextView.setText(mMessage.message);
        // createdAt is in milliseconds.
        mCreateAtTextView.setText(TimeDateUtils.getFormatTime(mMessage.createdAt));
        // The check skips a store write when the message was already read.
        if (!mMessage.isRead) {
            Message.markRead(this, mMessage);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
