package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** The example pictures shown beside the camera: type 0 how a picture must not look, 1 how it should. */
public class DemoImageRequest extends RequestParams {
    @SerializedName("type")
    private int type;

    /**
     * Sets no token; only api and type are filled in.
     */
    public DemoImageRequest(int type) {
        this.api = "list_demo_img";
        this.type = type;
    }
}
