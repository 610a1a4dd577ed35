// Stand-in for ntq.lbs.mediapicker.activities.MediaPickerActivity (in-house media picker module,
// not served): lets the user choose a picture through the system's content picker, copies it into
// the app's cache (cropped to a square when asked) and returns it as a MediaItem.
package ntq.lbs.mediapicker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ntq.lbs.mediapicker.MediaItem;
import ntq.lbs.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {
    private static final String EXTRA_OPTIONS = "media_options";
    private static final String EXTRA_SELECTED = "media_selected";
    private static final int REQUEST_PICK = 1;

    private MediaOptions options;

    public static void open(FragmentActivity activity, int requestCode, MediaOptions options) {
        activity.startActivityForResult(newIntent(activity, options), requestCode);
    }

    /** The examples are not shown: this stand-in has no camera screen. */
    public static void open(FragmentActivity activity, int requestCode, MediaOptions options,
                            ArrayList<DemoImageEntity> demoImageBad, ArrayList<DemoImageEntity> demoImageGood) {
        open(activity, requestCode, options);
    }

    static Intent newIntent(Context context, MediaOptions options) {
        return new Intent(context, MediaPickerActivity.class).putExtra(EXTRA_OPTIONS, options);
    }

    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        return data == null ? null : data.getParcelableArrayListExtra(EXTRA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (MediaOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(options.getMimeType())
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File origin = copy(data.getData());
                String cropped = options.isCropped() ? crop(origin) : null;
                ArrayList<MediaItem> items = new ArrayList<>();
                items.add(new MediaItem(data.getData(), origin.getAbsolutePath(), cropped));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED, items));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private File copy(Uri uri) throws IOException {
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    /** The centre square of the picture with a fixed aspect ratio, else the whole picture. */
    private String crop(File origin) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(origin.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + origin);
        }
        if (options.isFixAspectRatio()) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File file = new File(getCacheDir(), "cropped_" + origin.getName());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
