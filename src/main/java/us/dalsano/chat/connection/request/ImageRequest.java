package us.dalsano.chat.connection.request;

import android.text.TextUtils;

import us.dalsano.chat.connection.server_image.AmazonServerImage;
import us.dalsano.chat.connection.server_image.MyServerImage;
import us.dalsano.chat.connection.server_image.URLAlgorithm;

/**
 * An image to load: from its S3 link when the server gave one, otherwise from the image server by id
 * and kind (1 avatar, 2 photo, 6 banner, 9 gift, 10 login bonus).
 */
public class ImageRequest extends RequestParams {
    private final String imageId;
    private final int imageKind;
    private final String s3Url;

    public ImageRequest(String token, String imageId, int imageKind) {
        // No S3 link, so toURL always builds the image-server URL.
        this(token, imageId, imageKind, null);
    }

    public ImageRequest(String token, CharSequence imageId, int imageKind, String s3Url) {
        this.token = token;
        // Checks null first, since calling toString on null would throw.
        this.imageId = imageId == null ? null : imageId.toString();
        this.imageKind = imageKind;
        this.s3Url = s3Url;
    }

    public String toURL() {
        // isEmpty is true for both null and "", so either one uses the image server by id and
        // kind.
        URLAlgorithm algorithm = TextUtils.isEmpty(s3Url)
                ? new MyServerImage(token, imageId, imageKind) : new AmazonServerImage(s3Url);
        return algorithm.getURL();
    }
}
