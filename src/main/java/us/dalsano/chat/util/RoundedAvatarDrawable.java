/*
 * Draws a bitmap as a circle by painting a circle with a bitmap shader. onBoundsChange sets the
 * shader's matrix so that the bitmap is scaled and centred over the bounds like a centre crop. The
 * circle's radius follows the shorter side of the bounds.
 */
package us.dalsano.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A picture cropped to the centre square and drawn as a circle filling the bounds. */
public class RoundedAvatarDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedAvatarDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The larger ratio makes the bitmap cover the bounds in both directions; for example, a
        // 200x100 bitmap in 100x100 bounds takes the larger of 0.5 and 1.0, so it stays at
        // 200x100.
        float scale = Math.max((float) bounds.width() / mBitmap.getWidth(), (float) bounds.height() / mBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Adds the bounds origin and centres the overflow; in the example above the x offset is
        // (100 - 200) / 2 = -50, which shows the middle 100 pixels.
        matrix.postTranslate(bounds.left + (bounds.width() - mBitmap.getWidth() * scale) / 2,
                bounds.top + (bounds.height() - mBitmap.getHeight() * scale) / 2);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so in bounds that are not square the circle is
        // centred and the remaining space stays empty.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the area outside the circle is transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
