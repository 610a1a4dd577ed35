/*
 * Formats a date as a chat-protocol time stamp: seventeen digits from year to millisecond, always
 * in GMT.
 */
package vn.com.zennorex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Times of the chat protocol: GMT, yyyyMMddHHmmssSSS. */
public class AndGDateFormat {

    public static String format(Date date) {
        // A new formatter per call means concurrent callers share no SimpleDateFormat state.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
