package us.dalsano.chat.call;

import android.os.CountDownTimer;

import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;

/**
 * Counts down, in a paid call, to the last minute the user's points pay for. The server charges a
 * call at the end of each minute, at the price per minute of that moment (higher while the
 * caller's camera is on), and ends it when the points cannot pay the next minute. So with the
 * points left before the running minute is charged and the seconds the call has run, the minutes
 * left are the points divided by the price, the running one included, and the count ends when the
 * last one begins.
 */
public class CountDownCheckPointHelper {
    private static final int MINUTE = 60;

    /**
     * Static, so the points and prices are shared by every instance, whichever one loaded or reset
     * them.
     */
    private static int currentPoint;
    private static int pointInAMinute;
    private static int enableCameraPoint;
    /**
     * Set only by calculateTime, and read by getSecondsDuration.
     */
    private static long secondsUntilFinished;

    private ICountDownListener listener;
    private CountDownTimer timer;
    private long duration;

    public interface ICountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /** Takes the points and prices that the last call check or camera change left in Preferences. */
    public static void loadPoints() {
        Preferences preferences = Preferences.getInstance();
        currentPoint = preferences.getCurrentPoint();
        pointInAMinute = preferences.getPointInAMinute();
        enableCameraPoint = preferences.getEnableCameraPoint();
    }

    public static void calculateTime(long millisUntilFinished) {
        secondsUntilFinished = millisUntilFinished / 1000;
    }

    public void setCountDownListener(ICountDownListener listener) {
        this.listener = listener;
    }

    /** Seconds the call has run. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The time left before the last paid minute, as the call timer shows time. */
    public String getSecondsDuration() {
        return Utility.getCallingDuration((int) secondsUntilFinished);
    }

    /** True when the points pay for more than the running minute, so there is time to count. */
    public boolean isShow() {
        // This uses integer division, so 50 points at 30 a minute gives 1, only the running
        // minute, and the result is false. The first test avoids dividing by zero.
        return pointInAMinute > 0 && currentPoint / pointInAMinute > 1;
    }

    public void startCountDown(boolean enableCamera) {
        start(enableCamera ? enableCameraPoint : pointInAMinute);
    }

    public void resetCountDown(int currentPoint, int pointInAMinute, boolean enableCamera) {
        // The camera price is kept from loadPoints; only the points and the plain price are
        // replaced.
        CountDownCheckPointHelper.currentPoint = currentPoint;
        CountDownCheckPointHelper.pointInAMinute = pointInAMinute;
        startCountDown(enableCamera);
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** A free call (no price) has nothing to count. */
    private void start(int price) {
        // Cancelled first so two timers never tick the same listener.
        cancelCountDown();
        if (price <= 0) {
            return;
        }
        // For example, 100 points at 30 a minute gives 3 minutes. After 75 seconds of call, 15
        // seconds of the running minute have passed, so the count is 60 * 2 - 15 = 105 seconds.
        long minutesLeft = currentPoint / price;
        long seconds = MINUTE * (minutesLeft - 1) - duration % MINUTE;
        // With fewer than two minutes paid the result is zero or negative; it is clamped so the
        // timer finishes at once.
        timer = new CountDownTimer(Math.max(0, seconds) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is called without a null check, so set it before startCountDown.
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so a countdown started from onFinish is kept.
                timer = null;
                listener.onFinish();
            }
        }.start();
    }
}
