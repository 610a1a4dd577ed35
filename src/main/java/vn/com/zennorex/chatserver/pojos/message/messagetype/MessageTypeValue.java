package vn.com.zennorex.chatserver.pojos.message.messagetype;

/** Values of MDS and CMD messages: fields joined with '|'. */
public class MessageTypeValue {

    /** msgID|status; status "rv" (received) or "rd" (read). */
    public static String MsgStatus_getValue(String msgID, String status) {
        // Example: msgID "m1" with status "rd" gives "m1|rd".
        return msgID + "|" + status;
    }

    /** fs|friend: asks the server for one user's presence. */
    public static String CMD_getValue_FriendStatus(String friendUsername) {
        // Example: "bob" gives "fs|bob".
        return "fs|" + friendUsername;
    }
}
