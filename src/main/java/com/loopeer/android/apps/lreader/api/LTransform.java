package com.loopeer.android.apps.lreader.api;

/**
 * Common supertype of the server's answers. Every answer carries a success flag under the JSON key
 * "success" and, when it is false, the reason under "message".
 */
public class LTransform {

    public boolean success;

    public String message;

    public boolean isSuccessed() {
        return success;
    }
}
