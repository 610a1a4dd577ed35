/*
 * Holds the values of the buzz_detail call, which Gson sends as buzz_id and take next to the api
 * name and token from RequestParams.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class BuzzDetailRequest extends RequestParams {
    @SerializedName("buzz_id")
    private String buzzId;
    @SerializedName("take")
    private int take;

    /** The buzz with its first take comments. */
    public BuzzDetailRequest(String token, String buzzId, int take) {
        this.api = "buzz_detail";
        this.token = token;
        this.buzzId = buzzId;
        this.take = take;
    }
}
