package com.loopeer.android.apps.lreader.api.entities;

import java.util.ArrayList;

/**
 * The "magazine" object of a MagazineDownload answer. fileSize is in KB; coverPicList is a
 * comma-separated list of image addresses; expiredDay is the loan in days, 0 for no limit;
 * downloadUrl is the address of the magazine file.
 */
public class Magazine {

    private String guid;

    public String magazineName;

    public String categoryName;

    public String year;

    public String issue;

    public long fileSize;

    public String coverPicList;

    public ArrayList<Article> articles;

    public int expiredDay;

    public String expiredMessage;

    public String downloadUrl;

    public String getGuid() {
        return guid;
    }
}
