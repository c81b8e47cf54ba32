/*
 * Lists a video's child items; each row shows a 1-based position, the title and an icon chosen by
 * the item's download state. getView reuses or inflates a row and gives its holder the item, the
 * shared DownloadUtil and the start callback, then the holder lays out the row and handles icon
 * clicks. The static partentstate, set through setOnDownloadState, gates every click: until it
 * equals STATUS_SUCCESSFUL nothing is downloaded or deleted. Confirming a delete marks the row
 * deleted, resets the item to state -1 and refreshes the list.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;

import java.util.List;

public class VideoChildsAdapter extends BaseAdapter {
    private List<VideosChilds> mVideosChildss;
    private DownloadUtil.OnDownloadStart onDownloadStart;
    public Context mContext;
    /**
     * Created once per adapter and handed to every holder, so all rows share it.
     */
    private DownloadUtil mDownloadUtil;

    public VideoChildsAdapter(Context context, List<VideosChilds> VideosChildss) {
        mContext = context;
        mVideosChildss = VideosChildss;
        mDownloadUtil = new DownloadUtil(context);
    }


    /**
     * A null list is allowed; getCount then reports zero rows, so getItem is not reached.
     */
    public void replaceWith(List<VideosChilds> VideosChildss) {
        mVideosChildss = VideosChildss;
        notifyDataSetChanged();
    }

    public void setOnDownloadStart(DownloadUtil.OnDownloadStart downloadStart) {
        onDownloadStart = downloadStart;
    }

    /**
     * Static, so a value set through any adapter instance applies to clicks in all of them.
     */
    public static int partentstate = 16;

    public void setOnDownloadState(int state) {
        partentstate = state;
    }


    @Override
    public int getCount() {
        return mVideosChildss != null ? mVideosChildss.size() : 0;
    }

    @Override
    public VideosChilds getItem(int position) {
        return mVideosChildss.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to different items after replaceWith.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        VideosChildsHolder holder;
        // A recycled view whose tag is not a holder is replaced by a fresh row instead of being
        // cast.
        if (convertView == null || !(convertView.getTag() instanceof VideosChildsHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.l_video_item, null);
            holder = new VideosChildsHolder(convertView, mContext);
            convertView.setTag(holder);
        }
        holder = (VideosChildsHolder) convertView.getTag();
        // Rebinds on every call because a recycled view may still hold another row's item.
        holder.setData(position, onDownloadStart, mDownloadUtil, VideoChildsAdapter.this);
        holder.layout();
        return convertView;
    }

    public static class VideosChildsHolder implements View.OnClickListener {
        private VideosChilds mVideosChilds;


        /**
         * Public so the injector can assign them; ButterKnife.inject in the constructor fills them
         * before layout uses them.
         */
        @InjectView(R.id.video_item_title)
        public TextView text_title;
        @InjectView(R.id.video_item_im)
        public ImageView imageView;
        @InjectView(R.id.video_position)
        public TextView text_position;

        private DownloadUtil.OnDownloadStart onDownloadStart;
        private String position;
        private DownloadUtil downloadUtil;
        private VideoChildsAdapter videoChildsAdapter;

        private static final String RESOURCE_ID = "videoitem_id";
        private Context mcontext;

        VideosChildsHolder(View itemView, Context context) {
            ButterKnife.inject(this, itemView);
            mcontext = context;
        }


        public void setData(int position, DownloadUtil.OnDownloadStart downloadStart, DownloadUtil downloadUtil, VideoChildsAdapter videochildsAdapter) {
            mVideosChilds = videochildsAdapter.getItem(position);
            // Stored as display text; position 0 becomes "1".
            this.position = String.valueOf(position + 1);
            onDownloadStart = downloadStart;
            this.downloadUtil = downloadUtil;
            // Kept so a confirmed delete can refresh the whole list.
            videoChildsAdapter = videochildsAdapter;

        }

        /**
         * Does nothing when the item is null, leaving the recycled row's old content and listener
         * in place.
         */
        public void layout() {
            if (mVideosChilds != null) {
                text_position.setText(this.position);
                text_title.setText(mVideosChilds.Title);
                // A downloadState of -1 shows the download icon, STATUS_SUCCESSFUL shows the delete
                // icon, and any other value shows the in-progress icon.
                if (mVideosChilds.downloadState == -1) {
                    imageView.setImageResource(R.drawable.video_item_im);
                } else if (mVideosChilds.downloadState == DownloadManager.STATUS_SUCCESSFUL) {
                    imageView.setImageResource(R.drawable.video_item_im_delete);

                } else {
                    imageView.setImageResource(R.drawable.video_item_im_downloading);
                }
                // The holder itself handles the click, and it reads whatever item was bound last.
                imageView.setOnClickListener(this);
            }
        }


        /**
         * Until partentstate is STATUS_SUCCESSFUL, a click only shows a toast. After that, state -1
         * starts a download, which requires the context to be a FragmentActivity.
         * STATUS_SUCCESSFUL offers deletion only when downloadid is not -1, and other states are
         * ignored.
         */
        @Override
        public void onClick(View v) {
            if (partentstate != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(mcontext, "请先借阅", Toast.LENGTH_SHORT).show();
            } else {
                if (v.getId() == R.id.video_item_im) {
                    switch (mVideosChilds.downloadState) {
                        case -1:
                            DownloadUtil.downloadVideoItem(mVideosChilds, (FragmentActivity) mcontext, onDownloadStart);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            if (mVideosChilds.downloadid != -1) {
                                toDelete();
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        }

        /**
         * Casts the context to Activity to show the dialog. The first button only closes it; the
         * second deletes.
         */
        private void toDelete() {
            CustomerDialogFragment.showDialog((Activity) mcontext, "确认删除：" + mVideosChilds.Title, "取消", "确认",
                    new CustomerDialogFragment.OnButtonPressedListener() {
                        @Override
                        public void onButton1Pressed() {

                        }

                        @Override
                        public void onButton2Pressed() {

                            downloadUtil.markRowDeleted(mVideosChilds.downloadid);
                            // layout reads downloadState, so without this reset the refreshed row
                            // would still show the delete icon.
                            mVideosChilds.downloadState = -1;
                            videoChildsAdapter.notifyDataSetChanged();

                        }
                    });
        }
    }


}
