/*
 * Request for test_video_call; unlike the classes here that take a token argument, it reads the
 * token from UserPreferences when constructed.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

public class TestCallRequest extends RequestParams{
    @SerializedName("using_application")
    private String appName;

    public TestCallRequest() {
        api = "test_video_call";
        token = UserPreferences.getInstance().getToken();
        this.appName = "onelive";
    }
}
