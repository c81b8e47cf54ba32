// Stand-in for the Baidu Cloud Push SDK's com.baidu.android.pushservice.PushManager, which no
// Maven repository serves. There is no push server here: startWork only records that the app
// asked to start push work.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d("PushManager", "startWork " + loginType + " " + apiKey);
    }
}
