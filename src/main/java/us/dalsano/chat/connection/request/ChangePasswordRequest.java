/*
 * Bundles the caller's token, an email and a new password under the api name chg_pwd into one
 * request object.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Sets the email and password of the signed-in user's account. */
public class ChangePasswordRequest extends RequestParams {
    @SerializedName("email")
    private String email;
    /**
     * Gson sends this value under the key new_pwd, not under the Java field name.
     */
    @SerializedName("new_pwd")
    private String newPassword;

    public ChangePasswordRequest(String token, String email, String newPassword) {
        this.api = "chg_pwd";
        this.token = token;
        this.email = email;
        this.newPassword = newPassword;
    }
}
