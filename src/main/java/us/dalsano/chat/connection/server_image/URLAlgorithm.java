package us.dalsano.chat.connection.server_image;

/**
 * Where an image is fetched from: the app's image server or a signed S3 link.
 */
public interface URLAlgorithm {
    /**
     * Returns the full address to fetch the image from.
     */
    String getURL();
}
