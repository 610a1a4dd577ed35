package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the banners shown among the people of the "all" list, for a user type. */
public class ListBannerRequest extends RequestParams {
    @SerializedName("user_type")
    private int userType;

    /**
     * userType is a plain int sent as user_type, the same key ListNewsRequest uses.
     */
    public ListBannerRequest(String token, int userType) {
        this.api = "list_people_banner";
        this.token = token;
        this.userType = userType;
    }
}
