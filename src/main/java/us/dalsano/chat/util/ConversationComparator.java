/*
 * Orders conversation items newest first by parsing each item's sent-time string with a shared
 * formatter set to GMT.
 */
package us.dalsano.chat.util;

import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import us.dalsano.chat.entity.ConversationItem;

public class ConversationComparator implements Comparator<ConversationItem> {

    @Override
    public int compare(ConversationItem lhs, ConversationItem rhs) {
        // If parsing throws, any date not yet parsed keeps the current time, so an unparsable item
        // sorts as if it were sent now.
        Date dateLhs = new Date();
        Date dateRhs = new Date();
        try {
            Utility.YYYYMMDDHHMMSSSSS.setTimeZone(TimeZone.getTimeZone("GMT"));
            dateLhs = Utility.YYYYMMDDHHMMSSSSS.parse(lhs.getSentTime());
            dateRhs = Utility.YYYYMMDDHHMMSSSSS.parse(rhs.getSentTime());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ParseException", "ParseException" + e.getMessage());
        }
        return dateRhs.compareTo(dateLhs);
    }
}
