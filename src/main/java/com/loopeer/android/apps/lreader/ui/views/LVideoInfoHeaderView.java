/*
 * Header view that shows a video's name and cover thumbnail, plus an info button. The constructors
 * inflate R.layout.l_video_header into this layout and inject the three child views, so the
 * widgets exist from construction on. A caller hands in a VideoDownload with setVideoDownload and
 * then calls layoutView to copy its name and cover into the widgets. Setting the download alone
 * changes nothing on screen.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.Video;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;

public class LVideoInfoHeaderView extends LinearLayout {

    @InjectView(R.id.text_videoinfo_name)
    TextView mBookName;

    @InjectView(R.id.image_videoinfo_thumb)
    ImageView mBookCover;
    @InjectView(R.id.btn_videoinfo)
    public InfoButtonView mInfoBtn;


    private VideoDownload mVideoDownload;

    public LVideoInfoHeaderView(Context context) {
        this(context, null);
    }

    public LVideoInfoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVideoInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Inflation must come before injection, because injection looks up the ids among the children
     * just added.
     */
    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.l_video_header, this);

        ButterKnife.inject(this);
    }

    public void setVideoDownload(VideoDownload videoDownload) {
        mVideoDownload = videoDownload;
    }

    public void setInfoBtnListener(View.OnClickListener onClickListener) {
        mInfoBtn.setOnClickListener(onClickListener);
    }

    /**
     * Does nothing until a download is set, and leaves the widgets as they are when its videoInfo
     * is null. The cover shows the placeholder drawable while Picasso loads it.
     */
    public void layoutView() {
        if (mVideoDownload == null) return;

        Video video = mVideoDownload.videoInfo;
        if (video != null) {
            mBookName.setText(video.videoName);

            ServiceUtils.getPicasso(getContext())
                    .load(video.getVideoCover_http())
                    .placeholder(R.drawable.placeholder)
                    .into(mBookCover);
        }
    }
}
