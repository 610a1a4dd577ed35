/*
 * Request for the send_nudges call, carrying the caller's token plus a receiver id and a pkg id,
 * which Gson writes under rcv_id and pkg_id.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class SendVibrateRequest extends RequestParams{
    @SerializedName("rcv_id")
    private String receiverId;

    @SerializedName("pkg_id")
    private String pkgId;

    public SendVibrateRequest(String token, String receiverId, String pkgId) {
        this.api = "send_nudges";
        this.token = token;
        this.receiverId = receiverId;
        this.pkgId = pkgId;
    }
}
