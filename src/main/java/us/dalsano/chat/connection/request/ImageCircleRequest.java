package us.dalsano.chat.connection.request;

/**
 * A user's avatar by its image id, shown cut to a circle.
 */
public class ImageCircleRequest extends ImageRequest {
    private static final int KIND_AVATAR = 1;

    public ImageCircleRequest(String token, String imageId) {
        // No S3 link is passed, so toURL always uses the image server.
        super(token, imageId, KIND_AVATAR);
    }
}
