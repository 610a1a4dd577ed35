/*
 * Turns an image request into a bitmap for an ImageView by supplying processBitmap to the
 * ImageResizer/ImageWorker chain. loadImage and loadImageByGender hand the view to loadBitmap,
 * which runs processBitmap off the main thread. processBitmap gets the file through
 * getOriginalImage, decodes it sampled to the asked size, and cuts it round when the request is an
 * ImageCircleRequest. Each file is named by a UUID derived from the request's URL, so the same URL
 * maps to the same file and is downloaded once.
 */
package us.dalsano.chat.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.connection.request.ImageRequest;

/**
 * Images from the image server: each downloaded once into the app's cache, then decoded at the
 * size it is shown. An avatar (ImageCircleRequest) is cut to a circle.
 */
public class ImageFetcher extends ImageResizer {
    /**
     * One client shared by every fetcher, so OkHttp pools connections and threads across them.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final File mCacheDir;

    public ImageFetcher(Context context) {
        // The folder is only named here; it is created before the first download.
        mCacheDir = new File(context.getCacheDir(), "images");
    }

    public void loadImage(ImageRequest request, ImageView imageView, int width, ImageListener listener) {
        // Square: the width serves as the height too.
        loadImage(request, imageView, width, width, listener);
    }

    public void loadImage(ImageRequest request, ImageView imageView, int width, int height, ImageListener listener) {
        loadBitmap(request, imageView, width, height, listener);
    }

    /** Shows the default avatar of the gender (0 male, 1 female) until the user's avatar is loaded. */
    public void loadImageByGender(ImageCircleRequest request, ImageView imageView, int size, int gender,
                                  ImageListener listener) {
        // Set at once on the calling thread, so the view shows this placeholder while the download
        // runs. A failed load leaves it in place, because a null bitmap is never set on the view.
        imageView.setImageResource(gender == 1 ? R.drawable.dummy_avatar_female : R.drawable.dummy_avatar_male);
        loadBitmap(request, imageView, size, size, listener);
    }

    /** The image file as the server sent it, downloaded first when needed; null when it cannot be had. */
    public File getOriginalImage(ImageRequest request) {
        String url = request.toURL();
        // nameUUIDFromBytes gives the same name for the same URL bytes, so the exists check below
        // is the cache lookup.
        File file = new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
        if (file.exists()) {
            return file;
        }
        // The result is not checked; if the folder cannot be made, createTempFile throws
        // IOException and null is returned.
        mCacheDir.mkdirs();
        File part = null;
        // A blocking network call, so it must not run on the main thread; processBitmap calls it
        // from a worker.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // Writes into a temporary .part file first, so an interrupted download never leaves a
            // partial file under the final name for a later lookup to take as complete.
            part = File.createTempFile(file.getName(), ".part", mCacheDir);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // part is null when the request itself failed, so only a started download has a file
            // to remove.
            if (part != null) {
                part.delete();
            }
            return null;
        }
        // null when the rename fails.
        return part.renameTo(file) ? file : null;
    }

    @Override
    protected Bitmap processBitmap(Object data, int width, int height) {
        // The cast holds because the public load methods pass only ImageRequest or
        // ImageCircleRequest objects.
        File file = getOriginalImage((ImageRequest) data);
        if (file == null) {
            return null;
        }
        // decodeFile returns null for a file it cannot decode, and then processBitmap returns null
        // too.
        Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(), width, height, null);
        return bitmap != null && data instanceof ImageCircleRequest ? toCircle(bitmap) : bitmap;
    }

    private static Bitmap toCircle(Bitmap bitmap) {
        // The diameter is the shorter side, so 200x300 gives a 200x200 bitmap. The shader draws
        // the source from its top-left corner, so the circle covers the top 200 rows, not the
        // centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
