package us.dalsano.chat.entity;

import java.util.ArrayList;

/** A comment under a buzz, or a reply to one; the fields carry the server's key names. */
public class BuzzListCommentItem {

    /**
     * Field names match the JSON keys, so Gson needs no SerializedName here.
     */
    public String cmt_id;
    public String user_id;
    public String user_name;
    public String ava_id;
    public int gender;
    public String cmt_val;
    /** GMT "yyyyMMddHHmmss". */
    public String cmt_time;
    /** The replies the server sent with the comment, oldest first; sub_cmt_num counts them all. */
    public ArrayList<BuzzListCommentItem> sub_comment;
    /**
     * Counts all replies, so it may exceed sub_comment's size; sub_comment is null when the key is
     * absent.
     */
    public int sub_cmt_num;
}
