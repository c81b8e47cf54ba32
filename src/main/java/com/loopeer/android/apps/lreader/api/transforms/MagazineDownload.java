/*
 * The magazine download answer: the common success flag, unitName and the magazine object.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Magazine;

public class MagazineDownload extends LTransform {

    public String unitName;

    public Magazine magazine;
}
