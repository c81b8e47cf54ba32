/*
 * Opens messages.db at version 1. SQLiteOpenHelper calls onCreate once, when the file is first
 * made, and it creates the table. onUpgrade does nothing, so raising DATABASE_VERSION leaves the
 * existing table as it was.
 */
package com.loopeer.android.apps.lreader.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The messages database: one table, messages(_id, message, created_at, is_read).
 */
public class MessageDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messages.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_MESSAGES = "messages";
    /**
     * _id is the row id column name that Android's cursor adapters expect.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_IS_READ = "is_read";

    public MessageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so a deleted message's id doesn't come back; is_read
        // starts at 0, unread.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_CREATED_AT + " INTEGER, "
                + COLUMN_IS_READ + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
