/*
 * Holds one banner as Gson fills it from JSON, each field taken from the key in its SerializedName
 * annotation. There are no setters, so the fields keep what deserialization wrote.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A banner placed among the people of a list, at the position the server gives. */
public class Banner {

    @SerializedName("id")
    private String bannerId;
    @SerializedName("title")
    private String title;
    @SerializedName("image_id")
    private String imageId;
    @SerializedName("url")
    private String url;
    @SerializedName("banner_type")
    private int bannerType;
    /**
     * A missing "display_position" leaves 0, the same as an explicit 0.
     */
    @SerializedName("display_position")
    private int displayPosition;

    public String getBannerId() {
        return bannerId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    public int getBannerType() {
        return bannerType;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }
}
