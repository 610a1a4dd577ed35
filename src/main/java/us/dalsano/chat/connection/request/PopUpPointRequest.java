package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for the point pop-ups of a screen (0 home, 1 buying points) for a user type. */
public class PopUpPointRequest extends RequestParams {
    @SerializedName("location")
    private int location;
    /**
     * The key is application, not application_id as in ListPointActionPacketVer3Request; keep each
     * as its call expects.
     */
    @SerializedName("application")
    private String application;
    @SerializedName("user_type")
    private int userType;

    public PopUpPointRequest(String token, int location, String application, int userType) {
        this.api = "list_popup_point";
        this.token = token;
        this.location = location;
        this.application = application;
        this.userType = userType;
    }
}
