package com.loopeer.android.apps.lreader.api.entities;

import android.text.TextUtils;

/**
 * The "videoInfo" object of a VideoDownload answer. fileSize is in KB; Config.LimitDays is the
 * loan in days, 0 for no limit. downloadstate and request_uri are written by the app itself.
 */
public class Video {

    public String guid;

    public String videoName;

    public String videoCover;

    public long fileSize;

    public String videoTime;

    public String expiredMessage;

    public Config Config;

    public int downloadstate;

    public String request_uri;

    public String getVideoCover_http() {
        if (TextUtils.isEmpty(videoCover)) {
            // no cover: Picasso shows the placeholder for null, and throws on ""
            return null;
        }
        return videoCover.replace("https", "http");
    }

    public static class Config {

        public int LimitDays;
    }
}
