package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Tells the server whether the user's camera is on in the running call; the price follows it. */
public class ChangeCameraStatusRequest extends RequestParams {
    /**
     * A primitive, so enable_camera is always written, false included; a caller cannot leave it
     * out.
     */
    @SerializedName("enable_camera")
    private boolean enableCamera;

    public ChangeCameraStatusRequest(String token, boolean enableCamera) {
        this.api = "change_camera_status";
        this.token = token;
        this.enableCamera = enableCamera;
    }
}
