package com.drarezo.util;

import android.content.Context;

import com.branoro.ccs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the message-list time label.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Parses text with the pattern; null when it does not match. */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Label of a message time: "HH:mm" today, "yesterday HH:mm" the day before, "MM-dd HH:mm" this
     * year, else "yyyy-MM-dd".
     */
    public static String transformMessageTime(Context context, long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = then.getTime();
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd", date);
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format("HH:mm", date);
        }
        if (days == 1) {
            return context.getString(R.string.util_time_yesterday) + " " + format("HH:mm", date);
        }
        return format("MM-dd HH:mm", date);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
