/*
 * Request for get_info_non_token; it looks up a user by id without setting a token and sends a
 * fixed device_type and application name.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class UserInfoNonTokenRequest extends RequestParams {
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("user_id")
    private String userid;

    @SerializedName("application")
    String application;

    public UserInfoNonTokenRequest(String userId) {
        this.api = "get_info_non_token";
        this.userid = userId;
        this.deviceType = 1;
        this.application = "onelive";
    }
}
