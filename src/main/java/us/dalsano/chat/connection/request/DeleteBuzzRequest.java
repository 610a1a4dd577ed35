/*
 * Deletes one buzz by its id. It is sent as del_buzz together with the caller's token.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class DeleteBuzzRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;

    public DeleteBuzzRequest(String token, String buzzId) {
        this.api = "del_buzz";
        this.token = token;
        this.buzzId = buzzId;
    }
}
