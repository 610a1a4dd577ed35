package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the users the user has blocked; with a user id, unblocks that user first. */
public class BlockedUsersRequest extends RequestParams {
    @SerializedName("blk_user_id")
    private String unblockUserId;

    /**
     * unblockUserId stays null here, and Gson leaves null fields out by default, so no blk_user_id
     * is sent.
     */
    public BlockedUsersRequest(String token) {
        this.api = "list_blocked_users";
        this.token = token;
    }

    public BlockedUsersRequest(String token, String unblockUserId) {
        this.api = "unblock_user";
        this.token = token;
        this.unblockUserId = unblockUserId;
    }
}
