/*
 * Draws a circular countdown: an outer disc, a white pie wedge and an orange rim arc that sweep
 * clockwise from 12 o'clock, an inner disc, and the remaining seconds as outlined text. start()
 * runs a linear ValueAnimator from 0 to totalSeconds over that many seconds. Each frame recomputes
 * progress and remainSeconds, reports whole-second changes to the optional listener, and redraws.
 * Outside the layout editor the view stays GONE until the animation starts, and it goes GONE again
 * when the animation ends or is cancelled. Each setter that changes the countdown state cancels
 * any running animation first.
 */
package us.dalsano.chat.ui.customeview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.res.ResourcesCompat;

import us.dalsano.chat.R;

public class CountDownCircleView extends View {

    private Paint bgPaint, bgProgressPaint, progressPaint, centerBgPaint, textFillPaint, textStrokePaint;
    private float strokeWidthPx, textSizePx;
    private RectF arcRect = new RectF();
    private RectF bgRect = new RectF();

    private ValueAnimator progressAnimator;
    /**
     * Fraction of the full circle swept by the wedge and arc, 0..1 during an animation.
     */
    private float progress = 0.5f;
    /**
     * Scales the drawn radius; the value is not clamped, so anything above 1 draws past the view's
     * bounds.
     */
    private float circleRadiusRatio = 1f;

    // === Countdown state ===
    private int totalSeconds = 0;
    /**
     * This value is drawn as the text, for example 42 as "42s".
     */
    private int remainSeconds = 0;

    // === Callback ===
    public interface OnCountDownListener {
        void onStart();
        void onCountDown(int remaining, int total);
        void onFinish();
    }
    /**
     * May be null; every call to it is guarded.
     */
    private OnCountDownListener onCountDownListener;

    // === Styling params ===
    private float centerRadiusRatio = 8f / 13f; // radius ratio for center blob
    private int outerBgColor = Color.parseColor("#33FFFFFF");
    private int centerBgColor = Color.parseColor("#F2FFFFFF"); // rgba(255,255,255,0.95)
    private Drawable outerBgDrawable;   // nếu khác null sẽ ưu tiên drawable thay vì color
    private Drawable centerBgDrawable;  // drawable cho cục giữa

    public CountDownCircleView(Context context) {
        super(context);
        init(context, null);
    }

    public CountDownCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountDownCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // default 3dp stroke
        strokeWidthPx = dpToPx(3);
        textSizePx = spToPx(18);
        
        // Layout-editor preview: three quarters swept and "100s" drawn at the three-digit shrink.
        if (isInEditMode()) {
            setVisibility(View.VISIBLE);
            totalSeconds = 1000;
            remainSeconds = 100;
            progress = 0.75f;
        } else {
            setVisibility(View.GONE);
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownCircleView);

            // Circle size
            circleRadiusRatio = a.getFloat(R.styleable.CountDownCircleView_circleRadiusRatio, 1.0f);

            // Text & stroke size
            float tpx = a.getDimension(R.styleable.CountDownCircleView_textSizeSp, -1);
            // A default of -1 marks the attribute as absent; only positive sizes replace the
            // defaults. getDimension returns pixels whatever unit the XML uses.
            if (tpx > 0) {
                textSizePx = tpx;
            }

            float spx = a.getDimension(R.styleable.CountDownCircleView_strokeWidthDp, -1);
            if (spx > 0) {
                strokeWidthPx = spx;
            }

            // Colors
            outerBgColor = a.getColor(R.styleable.CountDownCircleView_outerBgColor, outerBgColor);
            centerBgColor = a.getColor(R.styleable.CountDownCircleView_centerBgColor, centerBgColor);

            // Drawables
            outerBgDrawable = a.getDrawable(R.styleable.CountDownCircleView_outerBgDrawable);
            centerBgDrawable = a.getDrawable(R.styleable.CountDownCircleView_centerBgDrawable);

            // Recycled only after every attribute has been read.
            a.recycle();
        }

        // Paints are built after the attributes are read, so XML colors and sizes apply to them
        // from the start.
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(outerBgColor);

        bgProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgProgressPaint.setStyle(Paint.Style.FILL);
        bgProgressPaint.setColor(Color.parseColor("#FFFFFF"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidthPx);
        // Butt caps end the arc flat at the exact sweep angle, lining up with the wedge edge.
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
        progressPaint.setColor(Color.parseColor("#de5621"));

        // Center blob paint
        centerBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerBgPaint.setStyle(Paint.Style.FILL);
        centerBgPaint.setColor(centerBgColor);

        textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textFillPaint.setColor(Color.BLACK);
        textFillPaint.setTextAlign(Paint.Align.CENTER);
        textFillPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textFillPaint.setTextSize(textSizePx);

        textStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textStrokePaint.setColor(Color.WHITE);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeJoin(Paint.Join.ROUND);  // bo tròn khi vẽ viền
        textStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The outline is 15% of the text size; for example 48px text gets a 7.2px stroke, half of
        // it outside the glyph edge.
        textStrokePaint.setStrokeWidth(textSizePx * 0.15f);
        textStrokePaint.setTextAlign(Paint.Align.CENTER);
        textStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        textStrokePaint.setTextSize(textSizePx);

        // If the font resource loads, it replaces the bold default on both text paints.
        Typeface tf = ResourcesCompat.getFont(context, R.font.hiragino_kaku_gothic_pro_w_6);
        if (tf != null) {
            textFillPaint.setTypeface(tf);
            textStrokePaint.setTypeface(tf);
        }
    }

    /** Đăng ký callback */
    public void setOnCountDownListener(OnCountDownListener listener) {
        this.onCountDownListener = listener;
    }

    /** Bắt đầu đếm + set callback */
    public void startWithCallback(int seconds, OnCountDownListener listener) {
        setOnCountDownListener(listener);
        start(seconds);
    }

    /**
     * Start countdown "seconds" giây. Progress animate mượt qua 1f và không "reset giật cục".
     */
    public void start(int seconds) {
        // Cancelling the old animator runs its end callback, which hides the view and skips
        // onFinish. The new animator's start callback shows the view again.
        cancelInternal();
        // Zero or negative input is clamped, so start(0) runs a one-second countdown.
        totalSeconds = Math.max(1, seconds);
        remainSeconds = totalSeconds;
        progress = 0f;
        invalidate();

        // The animator runs over elapsed seconds instead of 0..1, so remaining time is derived
        // directly from each value.
        progressAnimator = ValueAnimator.ofFloat(0f, totalSeconds);
        progressAnimator.setDuration(totalSeconds * 1000L); // 1s = 1000ms
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(valueAnimator -> {
            float elapsed = (float) valueAnimator.getAnimatedValue(); // 0..total
            progress = elapsed / totalSeconds; // 0..1

            // tính lại remaining và fire callback khi đổi giá trị nguyên
            int newRemain = Math.max(0, (int) Math.ceil(totalSeconds - elapsed));
            if (newRemain != remainSeconds) {
                remainSeconds = newRemain;
                if (onCountDownListener != null) {
                    onCountDownListener.onCountDown(remainSeconds, totalSeconds);
                }
            }
            invalidate();
        });

        progressAnimator.addListener(new ValueAnimator.AnimatorListener() {
            // The flag belongs to this listener instance, so it tracks only this animator's run.
            private boolean canceled = false;
            @Override public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
                canceled = false;
                if (onCountDownListener != null) onCountDownListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view hides after both a natural end and a cancel; onFinish fires only after
                // a natural end.
                setVisibility(View.GONE);
                if (!canceled && onCountDownListener != null) {
                    onCountDownListener.onFinish();
                }
            }

            // ValueAnimator calls onAnimationCancel before onAnimationEnd, so the flag is set
            // before the end callback reads it.
            @Override public void onAnimationCancel(Animator animation) { canceled = true; }
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        progressAnimator.start();
    }

    /** Hủy đếm đang chạy và đặt tổng thời gian */
    public void setTotalTimeSeconds(int seconds) {
        // Resets to a full countdown without starting one. The cancel inside cancelInternal also
        // hides a view that was running.
        cancelInternal();
        totalSeconds = Math.max(1, seconds);
        remainSeconds = totalSeconds;
        progress = 0f;
        invalidate();
    }

    public void setRemainingTimeSeconds(int seconds) {
        cancelInternal();
        remainSeconds = Math.max(0, seconds);
        // The total is adopted from the remaining time only when none is set yet. Otherwise
        // progress is measured against the existing total: with total 60 and remaining 15,
        // progress is 0.75. Remaining above the total gives negative progress.
        if (totalSeconds <= 0) totalSeconds = Math.max(1, remainSeconds);
        progress = 1f - (remainSeconds / (float) totalSeconds);
        invalidate();
    }

    /** Hủy đếm nếu đang chạy */
    public void cancel() {
        cancelInternal();
    }

    private void cancelInternal() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            // Cleared so later calls, and onDetachedFromWindow, do nothing when no animator
            // exists.
            progressAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator from driving updates and callbacks after the view leaves the window.
        cancelInternal();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Bán kính vòng ngoài đã áp dụng ratio
        float baseRadius = Math.min(w, h) / 2f - strokeWidthPx / 2f;
        float radius = baseRadius * circleRadiusRatio;

        float cx = w / 2f;
        float cy = h / 2f;

        // 1) Nền ngoài: ưu tiên outerBgDrawable, nếu null dùng màu
        if (outerBgDrawable != null) {
            canvas.save();

            // Clip theo vòng tròn sau khi scale
            Path clip = new Path();
            clip.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.clipPath(clip);

            // Vẽ vào bounds của vòng tròn (đã scale)
            outerBgDrawable.setBounds(
                    (int) (cx - radius),
                    (int) (cy - radius),
                    (int) (cx + radius),
                    (int) (cy + radius)
            );
            outerBgDrawable.draw(canvas);
            canvas.restore();

        } else {
            canvas.drawCircle(cx, cy, radius, bgPaint);
        }

        // 2) Mốc tiến trình (pie)
        float sweep = progress * 360f;
        bgRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // useCenter true fills a wedge. The stroke pass below uses false, so only the rim arc is
        // drawn.
        canvas.drawArc(bgRect, -90f, sweep, true, bgProgressPaint);

        // 3) Progress stroke (không cắt)
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);

        // 4) Vòng giữa
        float innerRadius = radius * centerRadiusRatio;
        if (centerBgDrawable != null) {
            canvas.save();
            // Clip theo vòng tròn giữa
            Path c = new Path();
            c.addCircle(cx, cy, innerRadius, Path.Direction.CW);
            canvas.clipPath(c);

            centerBgDrawable.setBounds(
                    (int) (cx - innerRadius),
                    (int) (cy - innerRadius),
                    (int) (cx + innerRadius),
                    (int) (cy + innerRadius)
            );
            centerBgDrawable.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawCircle(cx, cy, innerRadius, centerBgPaint);
        }

        // 5) Text
        String text = remainSeconds + "s";
        // The size is recomputed from textSizePx on every draw, so the shrink factor never builds
        // up across frames.
        adjustTextSizeByDigitCount(); // <-- auto-fit cho 3, 4+ chữ số
        Paint.FontMetrics fm = textFillPaint.getFontMetrics();
        // Ascent is negative, so this baseline centers the glyphs vertically on cy.
        float textY = cy - (fm.ascent + fm.descent) / 2f;

        // viền trước, rồi tô chữ
        canvas.drawText(text, cx, textY, textStrokePaint);
        canvas.drawText(text, cx, textY, textFillPaint);
    }

    /** ===== Helper/public API để tuỳ biến từ bên ngoài ===== */

    /** Đặt tỉ lệ kích thước vòng ngoài (0f..1f). 1f = to hết View, 0.9f = nhỏ lại */
    public void setCircleRadiusRatio(float ratio) {
        // Not clamped; onDraw applies it on the next redraw.
        circleRadiusRatio = ratio;
        invalidate();
    }

    /** Đặt cỡ chữ (sp) */
    public void setTextSizeSp(float sp) {
        // Sets the base size; onDraw still shrinks it for three or more digits.
        textSizePx = spToPx(sp);
        textFillPaint.setTextSize(textSizePx);
        textStrokePaint.setTextSize(textSizePx);
        textStrokePaint.setStrokeWidth(textSizePx * 0.15f);
        invalidate();
    }

    /** Đặt độ dày stroke (dp) */
    public void setStrokeWidthDp(float dp) {
        // Only the rim paint and the radius computed in onDraw change; the current stroke width is
        // read on each draw.
        strokeWidthPx = dpToPx(dp);
        progressPaint.setStrokeWidth(strokeWidthPx);
        invalidate();
    }

    /** Đổi màu nền ngoài & vòng giữa */
    public void setOuterBgColor(int color) {
        outerBgColor = color;
        // init always creates the paints, so after construction the null check never skips the
        // update.
        if (bgPaint != null) bgPaint.setColor(color);
        invalidate();
    }

    public void setCenterBgColor(int color) {
        centerBgColor = color;
        if (centerBgPaint != null) centerBgPaint.setColor(color);
        invalidate();
    }

    /** Đổi drawable nền ngoài / vòng giữa (set null để dùng màu) */
    public void setOuterBgDrawable(Drawable d) {
        // null switches onDraw back to the plain color circle.
        outerBgDrawable = d;
        invalidate();
    }

    public void setCenterBgDrawable(Drawable d) {
        centerBgDrawable = d;
        invalidate();
    }

    /** Lấy trạng thái đếm */
    public int getTotalSeconds() { return totalSeconds; }
    public int getRemainSeconds() { return remainSeconds; }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                getResources().getDisplayMetrics()
        );
    }

    // Tự co chữ theo số chữ số của remainSeconds
    private void adjustTextSizeByDigitCount() {
        float base = textSizePx;
        // remainSeconds is never negative after the clamps, so digits counts only digits. For
        // example, 100 has 3 digits and gets the 0.75 shrink, so an 18sp base draws at 13.5sp.
        int digits = String.valueOf(remainSeconds).length(); // 1,2,3,4,...
        float shrink = 1.0f;
        if (digits >= 4) shrink = 0.60f;       // 1000 -> nhỏ lại mạnh
        else if (digits == 3) shrink = 0.75f;  // 100 -> nhỏ lại vừa

        float newSize = base * shrink;

        textFillPaint.setTextSize(newSize);
        textStrokePaint.setTextSize(newSize);
        textStrokePaint.setStrokeWidth(newSize * 0.15f); // giữ viền tương quan với size
    }


}
