/*
 * Request for upsert_translation_target, naming a requesting user, a friend and one language
 * string for each side.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class UpdateTranslationTargetRequest  extends RequestParams{
    @SerializedName("req_user_id")
    private String reqUserId;
    @SerializedName("frd_id")
    private String friendId;
    @SerializedName("user_lang")
    private String userLang;
    @SerializedName("friend_lang")
    private String friendLang;

    /**
     * Argument order matters: reqUserId comes before friendId and userLang before friendLang, and
     * all are Strings, so swapped arguments still compile.
     */
    public UpdateTranslationTargetRequest(String token, String reqUserId, String friendId, String userLang, String friendLang) {
        api = "upsert_translation_target";
        this.token = token;
        this.reqUserId = reqUserId;
        this.friendId = friendId;
        this.userLang = userLang;
        this.friendLang = friendLang;
    }
}
