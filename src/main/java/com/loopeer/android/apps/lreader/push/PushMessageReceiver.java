package com.loopeer.android.apps.lreader.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushConstants;
import com.loopeer.android.apps.lreader.model.Message;

/**
 * Receives the push service's broadcasts (declared in the manifest). A pushed message is stored
 * while the settings' push switch ("is_push_on", on until first written) is on; the messages row
 * of the drawer then shows its indicator and MainActivity hears the indicator broadcast. A
 * successful bind is recorded for Utils.hasBind.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    private static final String ACTION_INDICATOR = "com.loopeer.android.apps.lreader.push.indicator";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (!sp.getBoolean("is_push_on", true)) {
                return;
            }
            Message message = new Message();
            message.message = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
            message.createdAt = System.currentTimeMillis();
            Message.saveToDatabase(context, message);
            sp.edit().putBoolean("has_indicator", true).apply();
            context.sendBroadcast(new Intent(ACTION_INDICATOR));
        } else if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
            if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))
                    && intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, -1) == PushConstants.ERROR_SUCCESS) {
                Utils.setBind(context);
            }
        }
    }
}
