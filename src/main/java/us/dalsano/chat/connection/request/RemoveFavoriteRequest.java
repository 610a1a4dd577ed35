/*
 * Builds the "rmv_fav" call body from the session token and the favourite's user id.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Removes a user from the signed-in user's favourites. */
public class RemoveFavoriteRequest extends RequestParams {
    /**
     * Sent as fav_id exactly as passed in.
     */
    @SerializedName("fav_id")
    private String favoriteId;

    public RemoveFavoriteRequest(String token, String favoriteId) {
        this.api = "rmv_fav";
        this.token = token;
        this.favoriteId = favoriteId;
    }
}
