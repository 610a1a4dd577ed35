package us.dalsano.chat.entity;

/** A comment under a buzz; the fields carry the server's key names. */
public class BuzzListCommentItem {

    public String cmt_id;
    public String user_id;
}
