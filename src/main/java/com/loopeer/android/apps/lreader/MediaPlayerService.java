package com.loopeer.android.apps.lreader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;
import com.loopeer.android.apps.lreader.video.ServiceCallbacks;

/**
 * Shows the playback notification (id 1) of the audio player. The audio page starts it with the
 * action "action_play" once a chapter plays; the notification names that chapter, asked of the
 * page through its ServiceCallbacks.
 */
public class MediaPlayerService extends Service {

    private static final String ACTION_PLAY = "action_play";
    private static final String CHANNEL_ID = "player";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder mBinder = new LocalBinder();
    private ServiceCallbacks mCallbacks;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_PLAY.equals(intent.getAction())) {
            showNotification();
        }
        return START_NOT_STICKY;
    }

    /**
     * The page binds right after it starts the service, so the notification of the start command
     * is shown again once the page can name the chapter.
     */
    public void setCallbacks(ServiceCallbacks callbacks) {
        mCallbacks = callbacks;
        if (callbacks != null) {
            showNotification();
        }
    }

    public void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        String text = "";
        if (mCallbacks != null) {
            PlayerFragment player = mCallbacks.getPlayerFragment();
            text = player.videosChilds.get(player.playposition).Title;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_notif)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
