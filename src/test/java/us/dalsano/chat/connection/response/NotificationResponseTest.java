/*
 * Parses a four-entry reply through NotificationResponse: the entries of types 5 and 23 are
 * expected to remain in their order, while 4 and 99 are dropped.
 */
package us.dalsano.chat.connection.response;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.dalsano.chat.connection.ResponseData;

/** The notification list keeps the kinds a notification row can show, in the server's order. */
@RunWith(RobolectricTestRunner.class)
public class NotificationResponseTest {

    @Test
    public void keepsLikesAndTheOtherShownKindsAndDropsTheRest() throws Exception {
        JSONObject reply = new JSONObject("{\"code\":0,\"data\":[{\"noti_type\":5,\"buzz_id\":\"b1\"},"
                + "{\"noti_type\":4},{\"noti_type\":23,\"user_name\":\"Ben\"},{\"noti_type\":99}]}");

        // ResponseData wraps the org.json object the way the connection layer hands a server reply
        // to a response class.
        NotificationResponse response = new NotificationResponse(new ResponseData(reply));

        // Only two of the four entries survive, so index 0 is the type 5 entry and index 1 the
        // type 23 entry.
        assertEquals(2, response.getList().size());
        assertEquals("b1", response.getList().get(0).getBuzzId());
        assertEquals("Ben", response.getList().get(1).getUserName());
    }
}
