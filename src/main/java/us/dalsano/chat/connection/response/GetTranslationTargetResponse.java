/*
 * Reads the reply's code and, from its "data" object, the two language strings. Each is read on
 * its own, so one can be present without the other.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The language codes stored for a chat: the user's and the friend's; null when none is stored. */
public class GetTranslationTargetResponse extends Response {
    private String userLang;
    private String friendLang;

    public GetTranslationTargetResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // Both reads pass null as the default, so a missing key yields null rather than "". An
            // absent "data" object skips both reads, and both fields stay null.
            userLang = body.optString("user_lang", null);
            friendLang = body.optString("friend_lang", null);
        }
    }

    public String getUserLang() {
        return userLang;
    }

    public String getFriendLang() {
        return friendLang;
    }
}
