package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks for the campaign (CM) code the signed-in user came with. */
public class GetCmCodeByUserIdRequest extends RequestParams {
    @SerializedName("user_id")
    private String userId;

    public GetCmCodeByUserIdRequest() {
        this.api = "get_cm_code_by_user_id";
        // Token and user id both come from preferences at build time; the id goes out as user_id.
        this.token = UserPreferences.getInstance().getToken();
        this.userId = UserPreferences.getInstance().getUserId();
    }
}
