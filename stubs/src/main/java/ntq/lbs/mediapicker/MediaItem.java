// Stand-in for ntq.lbs.mediapicker.MediaItem (an in-house media picker module that no registry
// serves): a picture the user chose, as a copy in the app's cache and, when cropping was asked
// for, a cropped copy.
package ntq.lbs.mediapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaItem implements Parcelable {
    private static final int DOWN_SIZE = 1280;

    private final Uri uriOrigin;
    private final String pathOrigin;
    private final String pathCropped;

    public MediaItem(Uri uriOrigin, String pathOrigin, String pathCropped) {
        this.uriOrigin = uriOrigin;
        this.pathOrigin = pathOrigin;
        this.pathCropped = pathCropped;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    public String getPathOrigin(Context context) {
        return pathOrigin;
    }

    /** Null when no cropping was asked for. */
    public String getPathCropped(Context context) {
        return pathCropped;
    }

    /** A copy whose longer side is at most DOWN_SIZE pixels; the original when it is that small. */
    public String getPathDownSize(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathOrigin, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > DOWN_SIZE) {
            sample *= 2;
        }
        if (sample == 1) {
            return pathOrigin;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return save(BitmapFactory.decodeFile(pathOrigin, options), new File(context.getCacheDir(), "down_" + new File(pathOrigin).getName()));
    }

    private static String save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    protected MediaItem(Parcel in) {
        uriOrigin = in.readParcelable(Uri.class.getClassLoader());
        pathOrigin = in.readString();
        pathCropped = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uriOrigin, flags);
        dest.writeString(pathOrigin);
        dest.writeString(pathCropped);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
