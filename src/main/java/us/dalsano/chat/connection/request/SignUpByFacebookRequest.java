package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Registration linked to an account of another system (Facebook, Mocom or Famu) by its id. */
public class SignUpByFacebookRequest extends SignUpRequest {
    @SerializedName("fb_id")
    private String facebookId;
    @SerializedName("email")
    private String email;

    /**
     * This constructor sets no token; fb_id carries the id from whichever other system the account
     * comes from.
     */
    public SignUpByFacebookRequest(String facebookId, String email) {
        this.api = "reg_by_fb";
        this.facebookId = facebookId;
        this.email = email;
    }
}
