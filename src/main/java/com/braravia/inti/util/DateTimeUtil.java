/*
 * Converts server date strings into display text. Three methods reformat a yyyy-MM-dd date into
 * patterns held in string resources. One turns a yyyy-MM-dd HH:mm:ss timestamp into a short
 * elapsed-time label. Each call builds its own formatters, so no formatter is shared between
 * threads.
 */
package com.braravia.inti.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.braravia.inti.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

    /**
     * Returns null when the input cannot be parsed as yyyy-MM-dd.
     */
    public static String getDisplayDateFormat(Context context, String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        SimpleDateFormat format2 = new SimpleDateFormat(context.getResources()
                .getString(R.string.display_date_format),Locale.getDefault());
        try {
            Date date = format.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return format2.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Unlike the other two reformatters, a parse failure here prints the stack trace and returns
     * an empty string rather than null.
     */
    public static String getDisplayDateFormat3(Context context, String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        SimpleDateFormat format2 = new SimpleDateFormat(context.getResources()
                .getString(R.string.display_date_format3),Locale.getDefault());
        try {
            Date date = format.parse(dateString);
            return format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }
	
    /**
     * Same conversion using the second display pattern; unparseable input gives null.
     */
    public static String getDisplayDateFormat2(Context context, String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        SimpleDateFormat format2 = new SimpleDateFormat(context.getResources()
                .getString(R.string.display_date_format2),Locale.getDefault());
        try {

            Date date = format.parse(dateString);
            return format2.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getTimeAgo(Context context, String dateString
    ) {
        try {
            // No locale or time zone is given, so the timestamp is read in the device's default
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date oldDate = formatter.parse(dateString);
            Date currentDate = new Date();

            // Each unit is truncated from the same millisecond gap; a 90-minute gap gives 5400 s,
            // 90 m and 1 h, so the label is 1 h.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - oldDate.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - oldDate.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - oldDate.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - oldDate.getTime());

                // The first unit below its limit wins. A timestamp in the future gives a negative
                // gap, which passes the seconds test and yields a negative seconds label.
                if (seconds < 60) {
                    return seconds + " s";
                } else if (minutes < 60) {
                    return minutes + " m";
                } else if (hours < 24) {
                    return hours + " h";
                } else {
                    return days + " d";
                }
            }
         catch (Exception j) {
            // Any failure, including a null or malformed string, ends with an empty string.
            j.printStackTrace();
        }
        return "";
    }
}
