package com.loopeer.android.apps.lreader.api.entities;

/**
 * The "bookInfo" object of a BookDownload answer. fileSize is in KB; expiredDay is the loan in
 * days, 0 for no limit; downloadUrl is the address of the book file.
 */
public class Book {

    public String guid;

    public String bookName;

    public String author;

    public String category;

    public String publishName;

    public String note;

    public String bookCover;

    public long fileSize;

    public int expiredDay;

    public String expiredMessage;

    public String downloadUrl;
}
