/*
 * Checks that TimeUtils.getCommentTime reads a Disqus timestamp with no zone as UTC. The device
 * default zone is moved to GMT+05:00, so reading it as local time would be off by five hours, and
 * the old zone is restored in finally even when an assertion fails. disqusTime formats now, minus
 * the given minutes, in UTC.
 */
package cz.alrenex.panorama360cities.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** A Disqus createdAt (UTC, no zone) the given minutes before now. */
    static String disqusTime(long minutesAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The extra second makes the stamp slightly older than the whole minutes. For example, 5
        // minutes plus 1 second keeps the elapsed count at 5 even if it is cut to whole minutes.
        return format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L - 1000L));
    }

    @Test
    public void commentTimeIsTimeAgoInUtcWhateverTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            assertEquals("5 minutes ago", TimeUtils.getCommentTime(disqusTime(5)));
            assertEquals("3 hours ago", TimeUtils.getCommentTime(disqusTime(3 * 60)));
            assertEquals("2 days ago", TimeUtils.getCommentTime(disqusTime(2 * 24 * 60)));
            // A time a little ahead of the device clock reads as now.
            assertEquals("0 minutes ago", TimeUtils.getCommentTime(disqusTime(-2)));
            // Unparseable text comes back unchanged, and null gives an empty string.
            assertEquals("not a time", TimeUtils.getCommentTime("not a time"));
            assertEquals("", TimeUtils.getCommentTime(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
