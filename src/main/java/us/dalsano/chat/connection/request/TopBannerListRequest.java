/*
 * Request for list_banner_client_ver2; only the token and the user type come from the caller, and
 * every other field is fixed in the constructor.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class TopBannerListRequest extends RequestParams{
    @SerializedName("current_application")
    private String currentApplication;
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("user_type")
    private int userType;
    @SerializedName("is_ipad")
    private boolean isIpad;
    @SerializedName("gender")
    private int gender;
    @SerializedName("banner_type")
    private int bannerType;
    @SerializedName("is_special")
    private int isSpecial;

    public TopBannerListRequest(String token, int userType) {
        api = "list_banner_client_ver2";
        this.token = token;
        this.currentApplication = "onelive";
        this.deviceType = 1;
        this.userType = userType;
        this.isIpad = false;
        // Gender, banner type and is_special are constants with no setters, so instances differ
        // only by token and user type; changing the filter means editing this constructor.
        this.gender = 0;
        this.bannerType = 0;
        this.isSpecial = 1;
    }
}
