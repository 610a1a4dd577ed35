/*
 * Posts and removes the notifications that keep a call service in the foreground.
 * initCallNotification runs first: it creates a hidden channel and promotes the service with a
 * bare ongoing notification under CALL_NOTIFICATION_ID. Once a call is active,
 * showInCallNotification builds a tap intent to the video or voice call screen, chosen by the call
 * type held by the VoIPEngine singleton. It then posts a lock-screen call notification and, on API
 * 34 and later, restarts the foreground state with the microphone type. The remove methods each
 * cancel one notification ID, so they can be called independently.
 */
package us.dalsano.chat.newcall;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.app.voipengine.CallType;
import com.app.voipengine.VoIPEngine;

import java.util.UUID;

import us.dalsano.chat.R;

public class CallNotification {
    /**
     * Each channel ID pairs with a display name below; a channel's settings are fixed by the
     * system once it is first created under its ID.
     */
    public static final String CALL_NOTIFICATION_CHANNEL_ID = "onelive_call_channel";
    public static final String CALL_NOTIFICATION_CHANNEL_NAME = "Call notification";
    public static final String INCOMING_IN_CALL_NOTIFICATION_CHANNEL_ID = "onelive_incoming_call_channel";
    public static final String INCOMING_IN_CALL_NOTIFICATION_CHANNEL_NAME = "Incoming Call notification";
    /**
     * Distinct IDs let one notification be replaced or cancelled without touching the others.
     */
    public static final int CALL_NOTIFICATION_ID = 11112;
    public static final int INCOMING_IN_CALL_NOTIFICATION_ID = 11113;
    public static final int OUTGOING_CALL_NOTIFICATION_ID = 11114;

    /**
     * Call early in the service's start, since a started foreground service must call
     * startForeground promptly.
     */
    public static void initCallNotification(Service service) {
        Notification notification = new Notification();
        NotificationChannel channel = new NotificationChannel(
                CALL_NOTIFICATION_CHANNEL_ID,
                CALL_NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_NONE
        );
        // IMPORTANCE_NONE keeps this channel's notifications out of the shade, so these settings
        // have little visible effect.
        channel.setLightColor(service.getColor(R.color.primary));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CALL_NOTIFICATION_CHANNEL_ID);
        notification = builder.setOngoing(true).build();
        // From API 34 startForeground needs a service type; the short-service type lets the
        // service run only briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(
                    CALL_NOTIFICATION_ID,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
            );
        } else {
            service.startForeground(CALL_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returns null when the engine has no call type; VIDEO opens the video screen and every other
     * type opens the voice screen.
     */
    private static Intent createInCallIntent(Context context, String uid, String name) {
        CallType callType = VoIPEngine.getInstance().getCallType();
        if (callType == null) return null;
        Intent intent;
        if (callType == CallType.VIDEO) {
            intent = new Intent(context, InVideoCallActivity.class);
        } else {
            intent = new Intent(context, InVoiceCallActivity.class);
        }
        // Unique action keeps each PendingIntent distinct
        intent.setAction(UUID.randomUUID().toString());
        // SINGLE_TOP with CLEAR_TOP brings an existing call screen to the front instead of
        // stacking a second copy above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The call screen receives the peer's id and name, plus a flag saying the call is already
        // under way.
        intent.putExtra("KEY_USER_ID", uid);
        intent.putExtra("KEY_USER_NAME", name);
        intent.putExtra("KEY_IS_IN_CALL", true);
        return intent;
    }

    public static void showInCallNotification(Service service, String uid, String name) {
        Intent intent = createInCallIntent(service, uid, name);
        if (intent == null) return;
        // Without a call type createInCallIntent returns null, and no notification is posted
        // then. Request code 0 with FLAG_UPDATE_CURRENT is the same each
        // time, but the random action from createInCallIntent still keeps each PendingIntent
        // distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String contentText;
        // The call type is read again here, so the text matches the screen chosen for the intent
        // unless the type changes in between.
        if (VoIPEngine.getInstance().getCallType() == CallType.VIDEO) {
            contentText = service.getString(R.string.notifi_in_video_call);
        } else {
            contentText = service.getString(R.string.notifi_in_voice_call);
        }
        // The call channel is the hidden one of initCallNotification, so the call shows on the
        // incoming-call channel, which an outgoing call has not made yet.
        createIncomingInCallChannel(service);
        // The chronometer counts from the notification's creation time, so each repost restarts
        // the displayed timer.
        Notification notification = new NotificationCompat.Builder(service, INCOMING_IN_CALL_NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(ContextCompat.getColor(service, R.color.colorPrimary))
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .build();
        // Posting under INCOMING_IN_CALL_NOTIFICATION_ID replaces any incoming-call notification
        // already shown under that ID.
        NotificationManagerCompat.from(service).notify(INCOMING_IN_CALL_NOTIFICATION_ID, notification);
        // Below API 34 the service keeps the foreground state set by initCallNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Starting with the microphone type without RECORD_AUDIO throws a SecurityException on
            // API 34+, so the restart is skipped without the permission.
            if (ContextCompat.checkSelfPermission(service, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // Reusing CALL_NOTIFICATION_ID keeps the same foreground ID while the type changes
                // from short service to microphone.
                service.startForeground(
                        CALL_NOTIFICATION_ID,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                );
            }
        }
    }

    /**
     * The silent channel of the incoming-call and in-call notifications, shown on the lock screen.
     * Recreating an existing channel does not change its sound or importance, so the null sound
     * applies only when the channel is first created.
     */
    public static void createIncomingInCallChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(INCOMING_IN_CALL_NOTIFICATION_CHANNEL_ID,
                INCOMING_IN_CALL_NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /**
     * Incoming and in-call notifications share one ID, so this clears whichever of them is
     * showing.
     */
    public static void removeIncomingAndInCallNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(INCOMING_IN_CALL_NOTIFICATION_ID);
    }

    /**
     * Cancels the notification posted under CALL_NOTIFICATION_ID by initCallNotification.
     */
    public static void removeCallNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(CALL_NOTIFICATION_ID);
    }
}
