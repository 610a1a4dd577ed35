package us.dalsano.chat.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images no larger than they are shown: the decoder skips pixels by the largest power of
 * two that keeps both sides at least the size asked for.
 */
public abstract class ImageResizer extends ImageWorker {

    /** reusable, when given, is a mutable bitmap whose memory the decoded one takes over. */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, Bitmap reusable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth and outHeight, without pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (reusable != null) {
            // Mutable so the decoded bitmap can itself be reused later.
            options.inMutable = true;
            options.inBitmap = reusable;
        }
        return BitmapFactory.decodeFile(filename, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A size of 0 or less means full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // e.g. 1000x800 asked at 200x200: 2 and 4 pass, 8 gives 125 wide, so 4 and 250x200.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
