/*
 * Builds the body for the fgt_pwd_version_2 call from an email and a fixed application name; the
 * constructor sets no token.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class SendEmailVer2Request extends RequestParams {
    private static final long serialVersionUID = 7682747025609049924L;
    @SerializedName("email")
    private String email;
    @SerializedName("application")
    private String application;

    public SendEmailVer2Request(String email) {
        api = "fgt_pwd_version_2";
        this.email = email;
        // Fixed value with no setter; getEmail is the only accessor this class adds.
        this.application = "onelive";
    }

    public String getEmail() {
        return email;
    }
}
