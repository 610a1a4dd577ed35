package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** The operator's news meant for users of this type. */
public class ListNewsRequest extends RequestParams {
    @SerializedName("user_type")
    private int userType;

    /**
     * The user type is passed by the caller, not read from preferences.
     */
    public ListNewsRequest(String token, int userType) {
        this.api = "list_news";
        this.token = token;
        this.userType = userType;
    }
}
