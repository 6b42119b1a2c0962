package cz.alrenex.panorama360cities.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the times the servers send into the texts shown on screen.
 */
public class TimeUtils {

    protected static final String TAG = TimeUtils.class.getName();

    /**
     * Disqus sends createdAt as UTC without a zone, e.g. "2015-03-10T12:34:56".
     */
    private static final String DISQUS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * How long ago a comment was written, e.g. "5 minutes ago" or "2 days ago". A time that
     * cannot be read is returned as it is; null gives an empty text.
     */
    public static String getCommentTime(String createdAt) {
        if (createdAt == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(DISQUS_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = format.parse(createdAt);
        } catch (ParseException e) {
            return createdAt;
        }
        long now = System.currentTimeMillis();
        // A time slightly ahead of the device clock counts as now, not as "in 1 minute".
        long time = Math.min(date.getTime(), now);
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The date of the given moment in the device's medium date style, e.g. "Mar 10, 2015".
     */
    public static String millisToDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }
}
