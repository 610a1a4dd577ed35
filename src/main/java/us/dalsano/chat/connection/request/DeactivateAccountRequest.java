package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Removes the user's account from the server, with the user's comment on why. */
public class DeactivateAccountRequest extends RequestParams {
    /**
     * The comment is sent as given; null or empty text is not checked here.
     */
    @SerializedName("comment")
    private String comment;

    public DeactivateAccountRequest(String token, String comment) {
        this.api = "deactivate_account";
        this.token = token;
        this.comment = comment;
    }
}
