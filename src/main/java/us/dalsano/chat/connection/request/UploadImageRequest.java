package us.dalsano.chat.connection.request;

import java.io.File;

import us.dalsano.chat.BuildConfig;

/**
 * An image file sent to the image server: the URL names the call, the token, the kind of image
 * (3 avatar) and the MD5 sum of the file, which goes as the request body.
 */
public class UploadImageRequest extends RequestParams {
    private final int imageCategory;
    private final File file;
    /**
     * The MD5 sum of the file, computed by the caller and sent as "sum".
     */
    private final String hash;

    public UploadImageRequest(String token, int imageCategory, File file, String hash) {
        this.api = "upl_img";
        this.token = token;
        this.imageCategory = imageCategory;
        this.file = file;
        this.hash = hash;
    }

    /**
     * The file is the request body; everything else goes in the URL.
     */
    public File getFile() {
        return file;
    }

    /**
     * IMAGE_SERVER_URL must already end where a query parameter can follow, as "api=" is appended
     * directly.
     */
    public String toURL() {
        return BuildConfig.IMAGE_SERVER_URL + "api=" + api + "&token=" + token + "&img_cat=" + imageCategory
                + "&sum=" + hash;
    }
}
