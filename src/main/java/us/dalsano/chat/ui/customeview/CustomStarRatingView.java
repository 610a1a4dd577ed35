/*
 * Draws a row of star drawables whose filled part follows a fractional rating, and sizes itself to
 * fit exactly that row. Settings come from XML attributes in init or from the setters. Setters
 * that change geometry request a new layout; setters that change appearance request a redraw.
 * onMeasure and onDraw use the same star count, size and spacing, so the drawing matches the
 * measured area. Each star is painted empty first, then the full drawable is clipped over it to
 * the share of the rating that falls on that star.
 */
package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import us.dalsano.chat.R;

public class CustomStarRatingView extends View {

    private int maxStars = 5;
    private float rating = 0.0f;
    private float stepSize = 0.1f;
    private int starSize = 64; // Default star size (in pixels)
    private int starSpacing = 12; // Default spacing between stars (in pixels)
    private Drawable starFull;
    private Drawable starEmpty;

    public CustomStarRatingView(Context context) {
        super(context);
        init(null);
    }

    public CustomStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomStarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * When inflated from XML, any attribute missing from the XML keeps its field value, except
     * size and spacing. Their fallbacks are 32 dp and 8 dp converted to pixels, not the 64 px and
     * 12 px field values. Without attrs, the field defaults stay as they are.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomStarRatingView);
            maxStars = typedArray.getInt(R.styleable.CustomStarRatingView_maxStars, maxStars);
            rating = typedArray.getFloat(R.styleable.CustomStarRatingView_rating, rating);
            stepSize = typedArray.getFloat(R.styleable.CustomStarRatingView_stepSize, stepSize);
            starSize = typedArray.getDimensionPixelSize(R.styleable.CustomStarRatingView_starSize, dpToPx(32)); // Default size in dp
            starSpacing = typedArray.getDimensionPixelSize(R.styleable.CustomStarRatingView_starSpacing, dpToPx(8)); // Default spacing in dp

            Drawable fullStar = typedArray.getDrawable(R.styleable.CustomStarRatingView_starFull);
            Drawable emptyStar = typedArray.getDrawable(R.styleable.CustomStarRatingView_starEmpty);

            // Recycled only after both drawables have been read, since the TypedArray cannot be
            // used after recycling.
            typedArray.recycle();

            // A missing starFull or starEmpty attribute falls back to the bundled ic_star_full and
            // ic_star_empty drawables.
            starFull = fullStar != null ? fullStar : ContextCompat.getDrawable(getContext(), R.drawable.ic_star_full);
            starEmpty = emptyStar != null ? emptyStar : ContextCompat.getDrawable(getContext(), R.drawable.ic_star_empty);
        } else {
            starFull = ContextCompat.getDrawable(getContext(), R.drawable.ic_star_full);
            starEmpty = ContextCompat.getDrawable(getContext(), R.drawable.ic_star_empty);
        }
    }

    private int dpToPx(float dp) {
        // Converts density-independent pixels to pixels and truncates; at density 2.0, 32 dp gives
        // 64 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setRating(float rating) {
        // Clamps into 0..maxStars, so 7.3 with five stars becomes 5.0 and -1 becomes 0.
        this.rating = Math.min(Math.max(rating, 0), maxStars);
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
        invalidate();
    }

    public float getStepSize() {
        return stepSize;
    }

    public void setMaxStars(int maxStars) {
        this.maxStars = maxStars;
        // The star count changes the measured width, so a layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public int getMaxStars() {
        return maxStars;
    }

    public void setStarSize(int size) {
        this.starSize = size;
        requestLayout(); // Yêu cầu vẽ lại khi kích thước ngôi sao thay đổi
    }

    public int getStarSize() {
        return starSize;
    }

    public void setStarSpacing(int spacing) {
        this.starSpacing = spacing;
        requestLayout(); // Yêu cầu vẽ lại khi khoảng cách giữa các ngôi sao thay đổi
    }

    public int getStarSpacing() {
        return starSpacing;
    }

    public void setStarFullDrawable(Drawable drawable) {
        this.starFull = drawable;
        invalidate();
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        this.starEmpty = drawable;
        invalidate();
    }

    /**
     * Width is the star count times the size, plus one gap between each neighbouring pair. With 5
     * stars of 64 px and 12 px spacing that is 5*64 + 4*12 = 368 px, and the height is one star,
     * 64 px. The incoming measure specs are not consulted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tính toán kích thước tổng thể của View dựa trên số sao, kích thước sao và khoảng cách giữa chúng
        int totalWidth = (starSize * maxStars) + (starSpacing * (maxStars - 1));
        int totalHeight = starSize;

        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < maxStars; i++) {
            // Each star starts one size plus one gap after the previous one; star 2 at 64 px size
            // and 12 px spacing starts at 152 px.
            int starStartX = i * (starSize + starSpacing); // Vị trí bắt đầu của mỗi ngôi sao
            starEmpty.setBounds(starStartX, 0, starStartX + starSize, starSize);
            starEmpty.draw(canvas);

            // This is the part of the rating that falls on star i, clamped to 0..1. With rating
            // 3.4, stars 0 to 2 get 1, star 3 gets 0.4 and star 4 gets 0.
            float starRatio = Math.min(1, Math.max(0, rating - i)); // Tính toán tỉ lệ của ngôi sao được tô
            if (starRatio > 0) {
                // save and restore keep this clip from carrying over to later stars. The full
                // drawable is laid out at full size and the clip shows only its left part, 0.4 *
                // 64 = 25 px for star 3 in the example above.
                canvas.save();
                canvas.clipRect(starStartX, 0, starStartX + (int) (starRatio * starSize), starSize); // Cắt ngôi sao
                starFull.setBounds(starStartX, 0, starStartX + starSize, starSize);
                starFull.draw(canvas);
                canvas.restore();
            }
        }
    }
}
