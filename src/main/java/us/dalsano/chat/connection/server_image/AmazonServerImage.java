/*
 * Builds an image URL by appending the access key from the user-preferences singleton to the
 * stored base URL, logging the base URL first.
 */
package us.dalsano.chat.connection.server_image;

import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

public class AmazonServerImage implements URLAlgorithm {
    private String imageUrl = "";

    public AmazonServerImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getURL() {
        LogUtils.e("aws", "link image: " + imageUrl);
        LogUtils.e("aws", "------------------------------------------");
        // The key is read on each call, so a changed preference affects later URLs.
        return imageUrl + UserPreferences.getInstance().getKeyAwsAccess();
    }
}
