package vn.com.zennorex.chatserver.pojos.message.messagetype;

/**
 * The comments give the meaning of the shorter names; MessageTypeValue builds the values of MDS
 * and CMD messages.
 */
public enum MessageType {
    AUTH, // authentication: the user's token to the server, the server's answer when accepted
    PP, // a text message between two users
    TEMPLATE,
    FILE,
    STK, // sticker
    GIFT,
    LCT, // location
    WINK,
    MDS, // message status: MessageTypeValue.MsgStatus_getValue
    PRC, // presence
    RT, // last read time
    CMD, // command to the server, or writing signals to a user
    CALLREQ,
    SVIDEO,
    SVOICE,
    EVIDEO,
    EVOICE,
    CALL_CHAT_TEXT,
    CALL_CHAT_STICKER,
    CALL_CHAT_GIFT,
    CALL_CHAT_TYPING,
    POPUP_LIMIT_TIME_POINT,
    UPRANK_POPUP,
    PP_PAYMENT_SUCCESS
}
