package us.dalsano.chat.ui.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import us.dalsano.chat.R;

/**
 * Waveform of a recording: one bar per block (a tenth of a second), its height the sound level of
 * that block against the 16-bit maximum.
 */
public class AudioRecordViewCustom extends View {

    /**
     * The largest magnitude of a 16-bit sample, so a full-scale level fills the whole half height.
     */
    private static final float MAX_LEVEL = 32768f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] levels = new float[0];
    /** Blocks filled so far. */
    private int count;

    public AudioRecordViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setBlock(int block) {
        // Earlier levels are discarded. With 0 blocks nothing is drawn.
        levels = new float[block];
        count = 0;
    }

    /**
     * Sets the level of every block from the last one filled up to tick, so ticks the timer
     * skipped get the same level. Ticks past the last block are dropped.
     */
    public void addLevel(float level, int tick) {
        // Example: count 3 and tick 6 give blocks 3 to 6 this level. With 10 blocks, tick 12 stops
        // after block 9.
        int end = Math.min(tick + 1, levels.length);
        for (; count < end; count++) {
            levels[count] = level;
        }
    }

    /** Fills the blocks left at the end with the last level, so the waveform ends full. */
    public void addFinalLevels() {
        // With nothing recorded the tail is filled with 0, which draws 1-pixel bars.
        float last = count > 0 ? levels[count - 1] : 0;
        for (; count < levels.length; count++) {
            levels[count] = last;
        }
    }

    public void clear() {
        // Levels stay in the array; only the drawn count goes back to 0.
        count = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (levels.length == 0) {
            return;
        }
        float blockWidth = getWidth() / (float) levels.length;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // At least 1 pixel each way, so silent blocks still show.
            float half = Math.max(1f, levels[i] / MAX_LEVEL * centerY);
            canvas.drawRect(i * blockWidth, centerY - half, (i + 1) * blockWidth, centerY + half, paint);
        }
    }
}
