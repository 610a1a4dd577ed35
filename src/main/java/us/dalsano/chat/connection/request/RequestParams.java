package us.dalsano.chat.connection.request;

import java.io.Serializable;

/**
 * The JSON body of an API request: "api" names the call, "token" is the session token of calls
 * made while signed in. Subclasses add their fields with @SerializedName.
 */
public class RequestParams implements Serializable {
    /**
     * Every subclass constructor sets this; it tells the server which call the body is.
     */
    protected String api;
    protected String token;
}
