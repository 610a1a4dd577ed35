/*
 * Wraps Glide requests that load image URLs into views, each entry point choosing its own
 * placeholder, scaling and, for locked pictures, a blur transformation, and also hashes files for
 * upload. Each request is bound to the Context or view given to Glide.with. The progress and
 * callback loads attach listeners that report the outcome; those listeners return false, so Glide
 * still puts the result into the target as it would without them.
 */
package us.dalsano.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uk.co.senab.photoview.PhotoView;
import us.dalsano.chat.R;
import us.dalsano.chat.imageloader.ImageWorker;

/** Loads the images of the image server (URLs built by the image requests) into views. */
public class ImageUtil {

    /**
     * The dummy avatar is shown both while loading and when the load fails, and the picture is
     * cropped to fill the view.
     */
    public static void loadAvatarImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.dummy_avatar)
                .error(R.drawable.dummy_avatar)
                .centerCrop()
                .into(imageView);
    }

    /**
     * The same load as above, with the arguments in a different order.
     */
    public static void loadAvatarImage(String url, ImageView imageView, Context context) {
        loadAvatarImage(context, url, imageView);
    }

    /**
     * Takes the context from the view itself, so callers need not pass one.
     */
    public static void loadAvatarImage(String url, ImageView imageView) {
        loadAvatarImage(imageView.getContext(), url, imageView);
    }

    /**
     * circleCrop clips the result to a circle, and the given resource serves as both placeholder
     * and error image.
     */
    public static void loadCircleAvataImage(Context context, String url, int placeholderId, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(placeholderId)
                .error(placeholderId)
                .circleCrop()
                .into(imageView);
    }

    /** Top banners fill their frame. */
    public static void loadBannerTopImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    /** News banners are shown whole. */
    public static void loadBannerNewsImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).fitCenter().into(imageView);
    }

    /** A picture the user has not unlocked: shown blurred. */
    public static void loadBlurImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new BlurTransformation()).into(imageView);
    }

    /** A buzz photo, with the progress bar shown until it has loaded or failed. */
    public static void loadBuzzImage2(ImageView imageView, ProgressBar progressBar, String url) {
        // Made visible before the request starts; both listener callbacks hide it, so it shows
        // only while the load is in progress.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(imageView).load(url).fitCenter().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves Glide's normal failure handling of the target in place.
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide set the drawable into the view as usual.
                return false;
            }
        }).into(imageView);
    }

    /** Hex MD5 of a file's bytes, sent with an upload; "" when the file cannot be read. */
    public static String getMD5EncryptedString(File file) {
        // try-with-resources closes the stream on every path, including the error return.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, zero padded, so the 16 digest bytes give 32
                // characters; for example, byte 0x0a becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtils.e("ImageUtil", "md5 " + file + ": " + e.getMessage());
            // Callers get "" instead of an exception when the file cannot be read or hashed.
            return "";
        }
    }

    /** Blurs by shrinking the picture to an eighth and stretching it back. */
    private static class BlurTransformation extends BitmapTransformation {

        private static final String ID = "us.dalsano.chat.util.ImageUtil.BlurTransformation";
        private static final int FACTOR = 8;

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // For example, a 400x300 picture shrinks to 50x37 with filtering; Math.max keeps a
            // side shorter than 8 pixels at least 1 pixel long.
            Bitmap small = Bitmap.createScaledBitmap(toTransform,
                    Math.max(1, toTransform.getWidth() / FACTOR), Math.max(1, toTransform.getHeight() / FACTOR), true);
            // Scaling back to the source size with filtering smears the lost detail, which gives
            // the blur; outWidth and outHeight are not used.
            return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // One constant key for every instance, because every blur is the same operation; it
            // must agree with equals and hashCode below for Glide's caching.
            messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            // All instances are equal, matching the single cache key and hash code.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }
    }

    /** Loads the picture over the placeholder and reports the bitmap, or the failure, to the listener. */
    public static void loadAvatarImageCallback(String url, PhotoView imageView, Drawable placeholder, ImageWorker.ImageListener listener) {
        // asBitmap makes the listener receive a Bitmap that can be handed on to the ImageWorker
        // listener.
        Glide.with(imageView).asBitmap().load(url).placeholder(placeholder).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                // Called before Glide finishes with the target; returning false keeps its normal
                // failure handling.
                listener.onGetImageFailure();
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                // The listener receives the bitmap first, and then Glide sets it into the
                // PhotoView, because false is returned.
                listener.onGetImageSuccess(resource);
                return false;
            }
        }).into(imageView);
    }
}
