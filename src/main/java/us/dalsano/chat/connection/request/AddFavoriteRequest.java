package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Adds a user to the signed-in user's favourites (the users they follow). */
public class AddFavoriteRequest extends RequestParams {
    @SerializedName("fav_id")
    private String favoriteId;

    /**
     * favoriteId is the id of the user to follow.
     */
    public AddFavoriteRequest(String token, String favoriteId) {
        this.api = "add_fav";
        this.token = token;
        this.favoriteId = favoriteId;
    }
}
