/*
 * The video download answer: the common success flag, unitName, unitDomain and videoInfo.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Video;

public class VideoDownload extends LTransform {

    public String unitName;

    public String unitDomain;

    public Video videoInfo;
}
