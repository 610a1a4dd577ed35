/*
 * Builds the meet_people search request. Besides the token it carries sort, filter, login flag,
 * age range, location, distance, regions, gender and paging, each stored as given and written by
 * Gson under its own JSON key.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for a page of people of one kind (filter: 0 online, 1 new, 7 favourite, 8 all). */
public class MeetPeopleRequest extends RequestParams {
    @SerializedName("sort_type")
    private int sortType;
    @SerializedName("filter")
    private int filter;
    @SerializedName("is_new_login")
    private boolean isNewLogin;
    /**
     * Nothing here checks that lowerAge is not above upperAge.
     */
    @SerializedName("lower_age")
    private int lowerAge;
    @SerializedName("upper_age")
    private int upperAge;
    /**
     * The coordinates go out under the keys long and lat.
     */
    @SerializedName("long")
    private double longitude;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("distance")
    private int distance;
    /**
     * The array is stored by reference, so later changes to the caller's array show through this
     * field.
     */
    @SerializedName("region")
    private int[] region;
    @SerializedName("gender")
    private int gender;
    @SerializedName("skip")
    private int skip;
    @SerializedName("take")
    private int take;

    /**
     * The constructor takes thirteen parameters, mostly ints or doubles. longitude comes before
     * latitude, so swapping them compiles unnoticed.
     */
    public MeetPeopleRequest(String token, int sortType, int filter, boolean isNewLogin, int lowerAge, int upperAge,
                             double longitude, double latitude, int distance, int[] region, int gender, int skip,
                             int take) {
        this.api = "meet_people";
        this.token = token;
        this.sortType = sortType;
        this.filter = filter;
        this.isNewLogin = isNewLogin;
        this.lowerAge = lowerAge;
        this.upperAge = upperAge;
        this.longitude = longitude;
        this.latitude = latitude;
        this.distance = distance;
        this.region = region;
        this.gender = gender;
        this.skip = skip;
        this.take = take;
    }
}
