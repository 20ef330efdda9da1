/*
 * Formats millisecond timestamps as text. One method picks Android DateUtils flags by comparing
 * the timestamp with the current time; the other builds a fixed Chinese-style date string by hand.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

public class TimeFormatUtils {
    public static String formatTimeStampString(Context context, long when) {
        return formatTimeStampString(context, when, false);
    }

    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

        // If the message is from a different year, show the date and year.
        if (then.year != now.year) {
            // The year is compared first, so a timestamp on the same day of the year but in
            // another year still shows its date and year.
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // If it is from a different day than today, show only the date.
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Otherwise, if the message is from today, show the time.
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If the caller has asked for full details, make sure to show the date
        // and time no matter what we've determined above (but still make showing
        // the year only happen if it is a different year from today).
        if (fullFormat) {
            // Adds date and time on top of the earlier choice. A timestamp from a different year
            // still keeps its year, and one from the same year never gains it.
            format_flags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }
    public static String getDateFromBase(long date) {
        Time t = new Time();
        t.set(date);
        String timeMinute = "";
        String time = "";
        if (t.minute < 10) {
            timeMinute = "0" + t.minute;
        } else {
            timeMinute=t.minute+"";
        }
        // The month is zero-based in Time, hence the +1, and only minutes are zero-padded. For
        // example, month field 2, hour 9 and minute 5 give month 3 and time 9：05.
        time = t.year + "年" + (t.month + 1) + "月" + t.monthDay + "日" + t.hour + "：" + timeMinute;
        return time;
    }
}
