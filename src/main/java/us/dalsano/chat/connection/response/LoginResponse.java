/*
 * Reads the reply's code, then hands the "data" object to parseBody. parseBody builds the
 * AuthenticationData from the whole object and reads three more keys beside it. When "data" is
 * missing, parseBody is skipped and every field keeps its default of null or false.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.ui.account.AuthenticationData;

/**
 * The reply to a sign-in: the session and the user (AuthenticationData) and the switches the
 * server sets for the app store review.
 */
public class LoginResponse extends Response {
    private AuthenticationData authenticationData;
    private String switchBrowserVersion;
    private boolean enableGetFreePoint;
    private boolean turnOffUserInfo;

    public LoginResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            parseBody(body);
        }
    }

    /**
     * Being protected, this can be overridden by a subclass; here it is called only from
     * parseData, and only with a non-null object.
     */
    protected void parseBody(JSONObject body) {
        authenticationData = new AuthenticationData(body);
        // The null default leaves the version null, not "", when the key is absent.
        switchBrowserVersion = body.optString("switch_browser_version", null);
        // Both flags are true only for the integer 1; 0, any other value or a missing key gives
        // false.
        enableGetFreePoint = body.optInt("enable_get_free_point") == 1;
        turnOffUserInfo = body.optInt("turn_off_user_info") == 1;
    }

    public AuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    public String getSwitchBrowserVersion() {
        return switchBrowserVersion;
    }

    public boolean isEnableGetFreePoint() {
        return enableGetFreePoint;
    }

    public boolean isTurnOffUserInfo() {
        return turnOffUserInfo;
    }
}
