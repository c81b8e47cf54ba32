/*
 * The book download answer: the common success flag, unitName and the bookInfo object.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Book;

public class BookDownload extends LTransform {

    public String unitName;

    public Book bookInfo;
}
