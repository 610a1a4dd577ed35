/*
 * Turns downloaded APNG bytes into an AnimationDrawable and plays it on one ImageView. loadUrl
 * fetches and decodes on a worker thread, then on the main thread stores the drawable, shows it,
 * optionally starts it and calls the loaded listener. play and playAndHide use that drawable, so
 * they work only after loading has finished. decode buffers each frame's data until the next fcTL
 * or IEND, and addFrame composes it onto one shared canvas whose snapshots become the frames.
 */
package talvorix.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Plays an animated PNG that Loader loads on an ImageView. Each frame (fcTL with its IDAT or fdAT
 * data) is made into a PNG of its own and decoded, then drawn over the canvas as its blend and
 * dispose operations say.
 */
public class ApngAnimator {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private final Context context;
    private final ImageView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loop = true;
    private boolean autoPlay = true;
    private Runnable onLoadedListener;
    private AnimationDrawable animation;
    private int totalMillis;

    public ApngAnimator(Context context, ImageView view) {
        this.context = context;
        this.view = view;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnLoadedListener(Runnable onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    /** Loads and decodes off the main thread; the view gets the animation on the main thread. */
    public void loadUrl(URL url) {
        new Thread(() -> {
            try {
                AnimationDrawable frames = decode(Loader.Companion.load(context, url));
                main.post(() -> {
                    animation = frames;
                    view.setImageDrawable(frames);
                    if (autoPlay) {
                        play();
                    }
                    if (onLoadedListener != null) {
                        onLoadedListener.run();
                    }
                });
            } catch (IOException | RuntimeException e) {
                Log.e("ApngAnimator", "cannot play " + url + ": " + e);
            }
        }).start();
    }

    public void play() {
        view.setVisibility(View.VISIBLE);
        // Stopping first makes start begin again from the first frame, even if the animation was
        // running.
        animation.stop();
        animation.start();
    }

    /** Plays once and hides the view when the last frame has shown. */
    public void playAndHide() {
        animation.setOneShot(true);
        play();
        main.postDelayed(() -> view.setVisibility(View.GONE), totalMillis);
    }

    private AnimationDrawable decode(byte[] png) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(png, SIGNATURE.length, png.length - SIGNATURE.length);
        byte[] header = null;
        ByteArrayOutputStream extras = new ByteArrayOutputStream();
        ByteArrayOutputStream data = null;
        int[] control = null;
        Bitmap canvasBitmap = null;
        Canvas canvas = null;
        AnimationDrawable frames = new AnimationDrawable();
        // A chunk needs at least 12 bytes: 4 of length, 4 of type and 4 of CRC.
        while (in.remaining() >= 12) {
            int length = in.getInt();
            String type = new String(png, in.position(), 4, "US-ASCII");
            byte[] body = Arrays.copyOfRange(png, in.position() + 4, in.position() + 4 + length);
            // Moves past the type, the body and the 4-byte CRC to the next chunk's length.
            in.position(in.position() + 4 + length + 4);
            if (type.equals("IHDR")) {
                header = body;
                // Width and height are the first two big-endian ints of IHDR, so the canvas has
                // the full image size.
                int width = ByteBuffer.wrap(body).getInt(0);
                int height = ByteBuffer.wrap(body).getInt(4);
                canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
            } else if (type.equals("fcTL") || type.equals("IEND")) {
                // A frame is complete when the next fcTL or IEND arrives; at the first fcTL
                // nothing is buffered yet.
                if (control != null && data != null) {
                    addFrame(frames, canvas, canvasBitmap, control, frame(header, extras.toByteArray(), control, data.toByteArray()));
                }
                if (type.equals("fcTL")) {
                    ByteBuffer b = ByteBuffer.wrap(body);
                    // Offset 0 of fcTL holds the sequence number, which is skipped; the two delay
                    // parts are unsigned shorts, hence the mask.
                    control = new int[]{b.getInt(4), b.getInt(8), b.getInt(12), b.getInt(16),
                            b.getShort(20) & 0xffff, b.getShort(22) & 0xffff, body[24], body[25]};
                    data = null;
                }
            } else if (type.equals("IDAT") || type.equals("fdAT")) {
                // Data counts only after an fcTL, so an IDAT image with no fcTL before it does not
                // become a frame.
                if (control != null) {
                    if (data == null) {
                        data = new ByteArrayOutputStream();
                    }
                    // fdAT starts with a 4-byte sequence number; dropping it leaves the same bytes
                    // an IDAT would carry.
                    data.write(body, type.equals("fdAT") ? 4 : 0, body.length - (type.equals("fdAT") ? 4 : 0));
                }
            } else if (!type.equals("acTL") && data == null && control == null) {
                writeChunk(extras, type, body);
            }
        }
        frames.setOneShot(!loop);
        return frames;
    }

    /** control: width, height, x, y, delay numerator and denominator, dispose op, blend op. */
    private void addFrame(AnimationDrawable frames, Canvas canvas, Bitmap canvasBitmap, int[] control, Bitmap frame) {
        // Dispose op 2 restores the canvas as it was before this frame, so the canvas is copied
        // before drawing.
        Bitmap previous = control[6] == 2 ? canvasBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        // Blend op 0 replaces the region, so it is cleared before the frame is drawn; blend op 1
        // just draws over it.
        if (control[7] == 0) {
            canvas.save();
            canvas.clipRect(control[2], control[3], control[2] + control[0], control[3] + control[1]);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.restore();
        }
        canvas.drawBitmap(frame, control[2], control[3], null);
        // The delay is numerator over denominator seconds, and a zero denominator means
        // hundredths: 1/10 gives 100 ms, 5/0 gives 50 ms.
        int delay = control[4] * 1000 / (control[5] == 0 ? 100 : control[5]);
        // The shown frame is an immutable copy, so later drawing on the canvas does not change it.
        frames.addFrame(new BitmapDrawable(context.getResources(), canvasBitmap.copy(Bitmap.Config.ARGB_8888, false)), delay);
        totalMillis += delay;
        // Dispose op 1 clears this frame's region for the next frame; op 0 leaves the canvas as
        // drawn.
        if (control[6] == 1) {
            canvas.save();
            canvas.clipRect(control[2], control[3], control[2] + control[0], control[3] + control[1]);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.restore();
        } else if (previous != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(previous, 0, 0, null);
        }
    }

    /** One frame as a PNG of its own: the image's header with the frame's size, then its data. */
    private static Bitmap frame(byte[] header, byte[] extras, int[] control, byte[] data) throws IOException {
        byte[] frameHeader = header.clone();
        // Only width and height change; bit depth, colour type and the rest of the image header
        // stay as they are.
        ByteBuffer.wrap(frameHeader).putInt(0, control[0]).putInt(4, control[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE);
        writeChunk(out, "IHDR", frameHeader);
        out.write(extras);
        writeChunk(out, "IDAT", data);
        writeChunk(out, "IEND", new byte[0]);
        byte[] png = out.toByteArray();
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        // The CRC covers the type and the body, not the length.
        crc.update(name);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(name);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
