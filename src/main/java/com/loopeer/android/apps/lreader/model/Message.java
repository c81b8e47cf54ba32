/*
 * Keeps pushed messages in SQLite through MessageDbHelper. Each static method opens its own
 * helper, does one query, insert, update or delete, and closes the helper in a finally block even
 * when the call throws. Being Serializable lets a Message travel as an Intent extra, which is how
 * MessageDetailActivity receives it. Identity is the row id alone, so a message must get its id
 * from saveToDatabase before markRead or deleteFromDatabase can reach its row.
 */
package com.loopeer.android.apps.lreader.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pushed message, kept in the messages table of MessageDbHelper. createdAt is in milliseconds.
 */
public class Message implements Serializable {

    /**
     * 0 until saveToDatabase fills it.
     */
    public long id;

    public String message;

    public long createdAt;

    /**
     * Stored as 1 or 0 in is_read.
     */
    public boolean isRead;

    /**
     * The same stored message, also when read again from the store.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Message && ((Message) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids give equal
        // hashes; id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * All stored messages, newest first.
     */
    public static List<Message> getFromDatabase(Context context) {
        List<Message> messages = new ArrayList<>();
        MessageDbHelper helper = new MessageDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The column order here fixes the indexes 0 to 3 read below.
        Cursor cursor = db.query(MessageDbHelper.TABLE_MESSAGES,
                new String[]{MessageDbHelper.COLUMN_ID, MessageDbHelper.COLUMN_MESSAGE,
                        MessageDbHelper.COLUMN_CREATED_AT, MessageDbHelper.COLUMN_IS_READ},
                null, null, null, null, MessageDbHelper.COLUMN_CREATED_AT + " DESC");
        try {
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.id = cursor.getLong(0);
                message.message = cursor.getString(1);
                message.createdAt = cursor.getLong(2);
                // Any stored value other than 1 reads as unread.
                message.isRead = cursor.getInt(3) == 1;
                messages.add(message);
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return messages;
    }

    /**
     * Stores the message as unread and gives it its new id.
     */
    public static void saveToDatabase(Context context, Message message) {
        ContentValues values = new ContentValues();
        values.put(MessageDbHelper.COLUMN_MESSAGE, message.message);
        values.put(MessageDbHelper.COLUMN_CREATED_AT, message.createdAt);
        values.put(MessageDbHelper.COLUMN_IS_READ, message.isRead ? 1 : 0);
        MessageDbHelper helper = new MessageDbHelper(context);
        try {
            // insert returns the new row id, or -1 if the insert failed, and that value is kept in
            // id.
            message.id = helper.getWritableDatabase().insert(MessageDbHelper.TABLE_MESSAGES, null, values);
        } finally {
            helper.close();
        }
    }

    public static void deleteFromDatabase(Context context, Message message) {
        MessageDbHelper helper = new MessageDbHelper(context);
        try {
            // Matches by id only; a message with id 0 matches no row, since AUTOINCREMENT ids
            // start at 1.
            helper.getWritableDatabase().delete(MessageDbHelper.TABLE_MESSAGES,
                    MessageDbHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(message.id)});
        } finally {
            helper.close();
        }
    }

    /**
     * Marks the message read, in the store and on this object.
     */
    public static void markRead(Context context, Message message) {
        ContentValues values = new ContentValues();
        values.put(MessageDbHelper.COLUMN_IS_READ, 1);
        MessageDbHelper helper = new MessageDbHelper(context);
        try {
            helper.getWritableDatabase().update(MessageDbHelper.TABLE_MESSAGES, values,
                    MessageDbHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(message.id)});
        } finally {
            helper.close();
        }
        // The object is updated too, so whoever holds it sees it as read without reading the store
        // again.
        message.isRead = true;
    }
}
