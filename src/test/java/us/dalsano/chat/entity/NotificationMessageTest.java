/*
 * NotificationMessage.newInstance turns a push's string-to-string data map into typed fields. The
 * first test checks that numeric values become ints and that the loc-args JSON array string
 * becomes a String array. The second checks that absent keys read as 0 or null.
 */
package us.dalsano.chat.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push's data map read the way FcmMessageService reads it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMessageTest {

    @Test
    public void readsAChatPush() {
        Map<String, String> data = new HashMap<>();
        data.put("noti_type", "11");
        data.put("userid", "sender-1");
        data.put("ownerid", "me-1");
        data.put("loc-key", "noti_new_chat_msg_text");
        // loc-args is a JSON array in a string, and its second element contains escaped quotes;
        // the expected array shows those quotes kept as characters in the decoded value.
        data.put("loc-args", "[\"Ann\",\"\\\"50\\\"\"]");
        data.put("badge", "3");
        data.put("chat_content", "hi");

        NotificationMessage message = NotificationMessage.newInstance(data);

        assertEquals(11, message.getNotiType());
        assertEquals("sender-1", message.getUserid());
        assertEquals("me-1", message.getOwnerId());
        assertEquals("noti_new_chat_msg_text", message.getLockey());
        assertArrayEquals(new String[]{"Ann", "\"50\""}, message.getLogArgs());
        assertEquals(3, message.getBadge());
        assertEquals("hi", message.getChatContent());
    }

    @Test
    public void aPushWithoutBadgeOrArgumentsHasNone() {
        Map<String, String> data = new HashMap<>();
        data.put("noti_type", "36");

        NotificationMessage message = NotificationMessage.newInstance(data);

        assertEquals(36, message.getNotiType());
        // A missing badge reads as 0, while a missing loc-key or loc-args reads as null rather
        // than an empty value.
        assertEquals(0, message.getBadge());
        assertNull(message.getLogArgs());
        assertNull(message.getLockey());
    }
}
