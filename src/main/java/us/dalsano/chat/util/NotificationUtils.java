/*
 * Small notification helpers: a short vibration, the default notification sound, the system-level
 * notification switch, and a check that finds the app's own process among the running processes.
 * isAppInBackground returns a Single that runs its lookup on the io scheduler each time it is
 * subscribed.
 */
package us.dalsano.chat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Vibrator;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class NotificationUtils {

    /**
     * Length of one vibration, in milliseconds.
     */
    private static final long VIBRATE_MILLIS = 500;

    public static void vibarateNotification(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
    }

    public static void playNotificationSound(Context context) {
        // Plays the sound the user has set for notifications.
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
    }

    /** False when the user turned the app's notifications off in the system settings. */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Emits (off the main thread) whether no screen of the app is in the foreground. */
    public static Single<Boolean> isAppInBackground(Context context) {
        return Single.fromCallable(() -> {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null list falls through to the final return and counts as background.
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName.equals(context.getPackageName())) {
                        // Any importance other than foreground, for example visible or service,
                        // counts as background.
                        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
            // Also reached when no listed process has the package name.
            return true;
        }).subscribeOn(Schedulers.io());
    }
}
