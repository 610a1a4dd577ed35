package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.ResponseData;

/**
 * The reply to a registration: a sign-in's data plus the email and password the server made for
 * the account, the users it has blocked (JSON) and the home page URL.
 */
public class SignupResponse extends LoginResponse {
    private String email;
    private String password;
    private String blockedUserList;
    private String homePage;

    public SignupResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseBody(JSONObject body) {
        // The sign-in fields are read first, and these four are added to them.
        super.parseBody(body);
        email = body.optString("email", null);
        password = body.optString("pwd", null);
        // blocked_users is kept as JSON text, whether array or object. A JSON null value becomes
        // the text "null".
        blockedUserList = body.has("blocked_users") ? body.opt("blocked_users").toString() : null;
        homePage = body.optString("home_page", null);
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getBlockedUserList() {
        return blockedUserList;
    }

    public String getHomePage() {
        return homePage;
    }
}
