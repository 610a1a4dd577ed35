package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A popup that invites the user to get points, shown as one image. */
public class PopUpGetPoints {

    /**
     * imageId stays null when the reply has no image_id.
     */
    @SerializedName("image_id")
    private String imageId;

    public String getImageId() {
        return imageId;
    }
}
