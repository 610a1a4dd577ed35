/*
 * Sent as get_translation_target with the token and two user ids, which Gson writes under
 * req_user_id and frd_id.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** The language pair stored for reqUserId's chats with friendId (UpdateTranslationTargetRequest). */
public class GetTranslationTargetRequest extends RequestParams {
    @SerializedName("req_user_id")
    private String reqUserId;
    @SerializedName("frd_id")
    private String friendId;

    /**
     * Argument order is token, reqUserId, then friendId. Both ids are plain Strings, so swapping
     * them compiles without any warning.
     */
    public GetTranslationTargetRequest(String token, String reqUserId, String friendId) {
        api = "get_translation_target";
        this.token = token;
        this.reqUserId = reqUserId;
        this.friendId = friendId;
    }
}
