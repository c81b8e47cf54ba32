package com.loopeer.android.apps.lreader.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDateUtils {

    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The whole days left of a loan of expiredDays days counted from borrowDate (milliseconds); a
     * part of a day counts as a day. 0 when the loan has run out, and for 0 days (no limit).
     */
    public static int getExpiredDay(long borrowDate, int expiredDays) {
        if (expiredDays <= 0) {
            return 0;
        }
        long left = borrowDate + expiredDays * DAY_MILLIS - System.currentTimeMillis();
        if (left <= 0) {
            return 0;
        }
        return (int) ((left + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    /**
     * For example 2015-03-08 14:05.
     */
    public static String getFormatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
