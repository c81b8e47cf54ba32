/*
 * Gathers static helpers that open the app's screens. Most build an explicit Intent, sometimes
 * with extras named by the Key constants. The three info helpers instead place a book, magazine or
 * video info fragment into R.id.video_info_frag_container of the calling FragmentActivity. Those
 * helpers take up to three strings in the order API URL, domain, guid, add the transaction to the
 * back stack and reveal the MainActivity container. The video helper also keeps the last fragment
 * and guid on MainActivity, so a repeat request for the same item reuses it.
 */
package com.loopeer.android.apps.lreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessageDetailActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessagesActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.activities.VideoActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;
import com.loopeer.android.apps.lreader.ui.fragments.BookInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;

public abstract class NavUtil {
    /**
     * Names for intent extras and fragment arguments shared by the helpers below; the ones
     * prefixed "l." carry the three strings passed to the info fragments.
     */
    public interface Key {

        String QR_TEXT = "qr_text";
        String MESSAGE = "message";
        String DOWNLOAD_ID = "download_id";

        String API_URL = "l.apiUrl";
        String DOMAIN = "l.domain";
        String GUID = "l.guid";

        String FROM_START = "from_start";

        String IS_VIDEO_DOWNLOAD = "isvddl";

    }

    public interface Action {
    }

    /**
     * Passed with the scan screen so the caller can recognise that screen's result when it comes
     * back to onActivityResult.
     */
    public static final int REQUEST_CODE = 49374;

    public static void startMessagesActivity(Context context) {
        Intent intent = new Intent(context, MessagesActivity.class);
        context.startActivity(intent);
    }

    public static void startShelfManagerActivity(Context context) {
        Intent intent = new Intent(context, ShelfManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Missing trailing values become empty strings; for example, a call with only an API URL
     * stores that URL with an empty domain and guid. The context must be a FragmentActivity, or
     * the cast fails.
     */
    public static void startBookinfoActivity(Context context, String... infos) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        BookInfoFragment frag = new BookInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Key.API_URL, infos.length >= 1 ? infos[0] : "");
        bundle.putString(Key.DOMAIN, infos.length >= 2 ? infos[1] : "");
        bundle.putString(Key.GUID, infos.length >= 3 ? infos[2] : "");
        frag.setArguments(bundle);
        // commitAllowingStateLoss lets the replace run even after the activity has saved its
        // state, and addToBackStack lets Back pop the fragment off again.
        fm.beginTransaction().replace(R.id.video_info_frag_container, frag, "book")
                .show(frag)
                .addToBackStack(null).commitAllowingStateLoss();

        if (context instanceof MainActivity) {
            ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like startBookinfoActivity but places a MagazineInfoFragment, tagged "video" rather
     * than "book".
     */
    public static void startMagazineinfoActivity(Context context, String... downloadinfo) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        MagazineInfoFragment frag = new MagazineInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Key.API_URL, downloadinfo.length >= 1 ? downloadinfo[0] : "");
        bundle.putString(Key.DOMAIN, downloadinfo.length >= 2 ? downloadinfo[1] : "");
        bundle.putString(Key.GUID, downloadinfo.length >= 3 ? downloadinfo[2] : "");
        frag.setArguments(bundle);
        fm.beginTransaction().replace(R.id.video_info_frag_container, frag, "video")
                .show(frag)
                .addToBackStack(null).commitAllowingStateLoss();
        if (context instanceof MainActivity) {
            ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Unlike the other info helpers, this one indexes downloadinfo[0] and [1] directly when it
     * builds a new fragment, so callers must pass at least two values; only the guid defaults to
     * empty.
     */
    public static void startVideoActivity(Context context, String... downloadinfo) {
        String guid = downloadinfo.length >= 3 ? downloadinfo[2] : "";
        // Reuses the fragment already held when it still fills the container and its guid matches
        // this non-empty guid, ignoring case. The unconditional cast means context must be a
        // MainActivity.
        if (((MainActivity) context).videoInfoFragment != null && ((MainActivity) context).videoguid.equalsIgnoreCase(guid) && (!TextUtils.isEmpty(guid))
                && ((MainActivity) context).videoInfoFragment == ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.video_info_frag_container)) {
            if (((MainActivity) context).videoInfoFragment != null) {
                ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
            }
        } else {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            VideoInfoFragment frag = new VideoInfoFragment();

            Bundle bundle = new Bundle();
            bundle.putString(Key.API_URL, downloadinfo[0]);
            bundle.putString(Key.DOMAIN, downloadinfo[1]);
            bundle.putString(Key.GUID, guid);
            frag.setArguments(bundle);


            fm.beginTransaction().replace(R.id.video_info_frag_container, frag, "video")
                    .show(frag)
                    .addToBackStack(null).commitAllowingStateLoss();
            // Storing the fragment and guid is what lets a later call with the same guid take the
            // reuse branch above.
            if (context instanceof MainActivity) {
                ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
                ((MainActivity) context).videoInfoFragment = frag;
                ((MainActivity) context).videoguid = guid;
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing VideoActivity in the
     * task instead of adding another copy on top.
     */
    public static void startVideoWatchActivity(Context context, String Url, boolean isvddl) {
        Intent intent = new Intent(context, VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Key.API_URL, Url);
        intent.putExtra(Key.IS_VIDEO_DOWNLOAD, isvddl);
        context.startActivity(intent);
    }


    public static void startWelcomeActivity(Context context, boolean fromStart) {
        Intent intent = new Intent();
        intent.setClass(context, WelcomeActivity.class);

        intent.putExtra(Key.FROM_START, fromStart);
        context.startActivity(intent);
    }

    public static void startQrTipsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, QrTipsActivity.class);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Started for a result, so the scan outcome returns to this activity's onActivityResult under
     * REQUEST_CODE.
     */
    public static void startScanActivity(Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * The Message goes in as an extra, so its type must be one Intent.putExtra accepts, such as
     * Parcelable or Serializable.
     */
    public static void startMessageDetailActivity(Activity activity, Message message) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra(Key.MESSAGE, message);
        activity.startActivity(intent);
    }
}
