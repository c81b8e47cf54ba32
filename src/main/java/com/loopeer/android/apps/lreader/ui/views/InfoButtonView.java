package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

/**
 * The action button of the book, magazine and audio pages. It is in one state at a time: borrow,
 * downloading (with its progress), failed, read or renew. Each setter switches to its state and
 * puts that state's text on the button; the state is also exposed as a drawable state
 * (R.attr.state_*) for the button's selector. Whether the item is encrypted is a separate flag.
 * A button laid out as gone (the audio page's, in activity_videoinfo and l_video_header) shows
 * once it takes a state.
 */
public class InfoButtonView extends TextView {

    private static final int STATE_NONE = 0;
    private static final int STATE_BORROW = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_READ = 4;
    private static final int STATE_RENEWAL = 5;

    private int mState = STATE_NONE;
    private boolean mIsDecryption;

    public InfoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBorrow() {
        return mState == STATE_BORROW;
    }

    public boolean isFailed() {
        return mState == STATE_FAILED;
    }

    public boolean isRead() {
        return mState == STATE_READ;
    }

    public boolean isRenewal() {
        return mState == STATE_RENEWAL;
    }

    public boolean isDecryption() {
        return mIsDecryption;
    }

    public void setIsDecryption(boolean isDecryption) {
        mIsDecryption = isDecryption;
    }

    public void setIsBorrow(boolean isBorrow) {
        setState(STATE_BORROW, isBorrow);
    }

    public void setIsFailed(boolean isFailed) {
        setState(STATE_FAILED, isFailed);
    }

    public void setIsRead(boolean isRead) {
        setState(STATE_READ, isRead);
    }

    public void setIsRenewal(boolean isRenewal) {
        setState(STATE_RENEWAL, isRenewal);
    }

    /**
     * Switches to downloading and shows the progress, 0 to 100.
     */
    public void setDownloading(int progress) {
        mState = STATE_DOWNLOADING;
        setVisibility(VISIBLE);
        setText(getResources().getString(R.string.btn_downloading) + " " + progress + "%");
        refreshDrawableState();
    }

    /**
     * true switches to the state; false leaves it only if the button is in it.
     */
    private void setState(int state, boolean on) {
        if (on) {
            mState = state;
        } else if (mState == state) {
            mState = STATE_NONE;
        } else {
            return;
        }
        setVisibility(VISIBLE);
        switch (mState) {
            case STATE_BORROW:
                setText(R.string.btn_borrow);
                break;
            case STATE_FAILED:
                setText(R.string.btn_fail);
                break;
            case STATE_READ:
                setText(R.string.btn_read);
                break;
            case STATE_RENEWAL:
                setText(R.string.btn_renewal);
                break;
            default:
                break;
        }
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        int attr = 0;
        switch (mState) {
            case STATE_BORROW:
                attr = R.attr.state_borrow;
                break;
            case STATE_DOWNLOADING:
                attr = R.attr.state_downloading;
                break;
            case STATE_FAILED:
                attr = R.attr.state_failed;
                break;
            case STATE_READ:
                attr = R.attr.state_read;
                break;
            case STATE_RENEWAL:
                attr = R.attr.state_renewal;
                break;
            default:
                break;
        }
        if (attr != 0) {
            mergeDrawableStates(drawableState, new int[]{attr});
        }
        return drawableState;
    }
}
