/*
 * Reads the token from UserPreferences once, when the object is built, so callers pass no
 * arguments.
 */
package us.dalsano.chat.connection.request;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks for the signed-in user's points. */
public class GetPointRequest extends RequestParams {

    public GetPointRequest() {
        this.api = "get_point";
        this.token = UserPreferences.getInstance().getToken();
    }
}
