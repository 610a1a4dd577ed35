/*
 * Builds the "update_location" call body from the session token and a longitude and latitude pair.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Tells the server where the user's device is. */
public class UpdateLocationRequest extends RequestParams {
    @SerializedName("long")
    private double longitude;
    @SerializedName("lat")
    private double latitude;

    /**
     * Longitude comes first here and in the JSON keys; both are doubles, so a call with the two
     * swapped still compiles.
     */
    public UpdateLocationRequest(String token, double longitude, double latitude) {
        this.api = "update_location";
        this.token = token;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
