/*
 * Gson reads the list under the JSON key "VideosChilds" into the field of that name.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;

import java.util.List;

public class VideoChildsDownload extends LTransform {

    public List<VideosChilds> VideosChilds;
}
