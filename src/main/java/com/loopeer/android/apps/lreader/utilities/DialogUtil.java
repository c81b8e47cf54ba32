/*
 * Shows the renewal question and two kinds of notice. The three renewalDialog overloads differ
 * only in the DownloadUtil call they wrap in a Runnable. showRenewal runs that Runnable behind the
 * first button, after marking the stored download row deleted. The update prompt hands both
 * buttons to the caller's listener, while the plain notices close on their single button.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;

/**
 * The app's dialogs. A question goes through CustomerDialogFragment (button 1 and button 2), a
 * plain notice through an AlertDialog with one button.
 */
public class DialogUtil {

    private static final String RENEWAL_MESSAGE = "借阅已到期，是否续借？";

    /**
     * A do-nothing start callback shared by every renewal, since a renewal needs no notice when
     * the new download begins.
     */
    private static final DownloadUtil.OnDownloadStart NO_START_LISTENER = new DownloadUtil.OnDownloadStart() {
        @Override
        public void onDownloadStart() {

        }
    };

    /**
     * Asks to renew; on yes the expired row is removed and the item, as the page has just loaded it
     * from the server, is borrowed again, so that its loan starts anew.
     */
    public static void renewalDialog(final FragmentActivity activity, final long downloadId, final BookDownload bookDownload) {
        showRenewal(activity, downloadId, new Runnable() {
            @Override
            public void run() {
                DownloadUtil.downloadBook(activity, bookDownload, NO_START_LISTENER);
            }
        });
    }

    /**
     * Same flow as the book overload, but borrows the magazine instead.
     */
    public static void renewalDialog(final FragmentActivity activity, final long downloadId, final MagazineDownload magazineDownload) {
        showRenewal(activity, downloadId, new Runnable() {
            @Override
            public void run() {
                DownloadUtil.downloadMagazine(activity, magazineDownload, NO_START_LISTENER);
            }
        });
    }

    public static void renewalDialog(final FragmentActivity activity, final long downloadId, final VideoDownload videoDownload) {
        showRenewal(activity, downloadId, new Runnable() {
            @Override
            public void run() {
                DownloadUtil.downloadVideo(activity, videoDownload, NO_START_LISTENER);
            }
        });
    }

    /**
     * downloadId names the stored row of the expired loan; it is only touched if the user presses
     * the first button, the renew button.
     */
    private static void showRenewal(final FragmentActivity activity, final long downloadId, final Runnable borrow) {
        CustomerDialogFragment.showDialog(activity, RENEWAL_MESSAGE, "续借", "取消",
                new CustomerDialogFragment.OnButtonPressedListener() {
                    @Override
                    public void onButton1Pressed() {
                        // Marks the old row deleted first, then runs the borrow; a new
                        // DownloadUtil is made from the activity for this call.
                        new DownloadUtil(activity).markRowDeleted(downloadId);
                        borrow.run();
                    }

                    // The second button, cancel, leaves the expired row in place.
                    @Override
                    public void onButton2Pressed() {

                    }
                });
    }

    public static void showExpiredMessage(FragmentActivity activity, String message) {
        // A null listener on the positive button still closes the dialog, because AlertDialog
        // buttons dismiss it by default.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Button 1 puts the update off, button 2 takes it.
     */
    public static void doNewVersionUpdate(FragmentActivity activity, String message,
                                          CustomerDialogFragment.OnButtonPressedListener listener) {
        CustomerDialogFragment.showDialog(activity, message, "以后再说", "立即更新", listener);
    }

    public static void notNewVersionUpdate(FragmentActivity activity) {
        // A fixed notice that the installed version is already the latest.
        new AlertDialog.Builder(activity)
                .setMessage("当前已是最新版本")
                .setPositiveButton("确定", null)
                .show();
    }
}
