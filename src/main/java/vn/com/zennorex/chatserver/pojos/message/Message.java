package vn.com.zennorex.chatserver.pojos.message;

import android.util.Log;

import java.io.Serializable;
import java.util.Date;

import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;
import vn.com.zennorex.util.AndGDateFormat;

/**
 * One message of the chat protocol. Its id is sender&receiver&GMT time of sending, the form the
 * app gives its own copies of a message.
 */
public class Message implements Serializable {
    /**
     * Fixed so that serialized Messages stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String from;
    public String to;
    public MessageType msgType;
    public String value;

    public Message(Date date, String from, String to, MessageType msgType, String value) {
        // Two messages with the same sender, receiver and formatted time get identical ids. A null
        // from or to becomes the text "null".
        this.id = from + "&" + to + "&" + AndGDateFormat.format(date);
        this.from = from;
        this.to = to;
        this.msgType = msgType;
        this.value = value;
    }

    public Message(String from, String to, MessageType msgType, String value) {
        // Stamps the current time, so the id reflects the moment of construction.
        this(new Date(), from, to, msgType, value);
    }

    public void printStruct() {
        Log.d("Message", "id=" + id + " from=" + from + " to=" + to + " type=" + msgType + " value=" + value);
    }
}
