// Stand-in for the Baidu Cloud Push SDK's com.baidu.android.pushservice.PushConstants, which no
// Maven repository serves: the broadcasts the push service sends to the app and their extras.
package com.baidu.android.pushservice;

public class PushConstants {

    /** A pushed message; its text is in EXTRA_PUSH_MESSAGE_STRING. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    /** The answer to a call such as startWork: EXTRA_METHOD names the call, EXTRA_ERROR_CODE is 0 on success. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";

    public static final String EXTRA_METHOD = "method";

    public static final String EXTRA_ERROR_CODE = "error_msg";

    public static final String METHOD_BIND = "method_bind";

    public static final int ERROR_SUCCESS = 0;
}
