/*
 * Builds and posts push notifications from NotificationMessage objects, choosing text, icon and
 * tap target by the message's numeric type. preShowNotification filters by type and may deduct
 * points, then showNotification posts at once, posts after an image download, or posts a
 * placeholder avatar and later swaps in a downloaded one. Every notification from showNotification
 * is posted under one ID, so each new one replaces the last on screen. The builder field is shared
 * between showNotification and the avatar task, while the static helpers map types and lockeys to
 * text and icons and build an ongoing low-priority notification on its own channel.
 */
package us.dalsano.chat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.NotificationMessage;
import us.dalsano.chat.newcall.InVideoCallActivity;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.NotificationUtils;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class NotificationAppManager {
    /**
     * Serves two roles: the notification ID passed to notify for every posted message, and the
     * notiType value that marks an online alert in preShowNotification and
     * isOnlineAlertNotification.
     */
    public static final int KEY_PUSH_CHAT_NOTIFICATION = 12;
    public static final int KEY_PUSH_CALL_NOTIFICATION = 456;
    public static final int KEY_PUSH_FOREGROUND_NOTIFICATION = 234;
    public static final int LOADER_ID_BASIC_USER_INFO = 2;

    private NotificationManager mNotificationManager;
    /**
     * Last builder created by the avatar branch of showNotification; UpdateImageNotification reads
     * it when its download finishes, so the icon goes onto whichever builder is stored at that
     * moment.
     */
    NotificationCompat.Builder builder;
    private Context context;

    /**
     * Downloads the message's image off the main thread, then builds and posts the notification on
     * the main thread, expanded as a big picture when the download succeeded.
     */
    private class LoadImageNotification extends AsyncTask<String, Void, Bitmap> {

        /**
         * Kept so onPostExecute can rebuild the notification text for the same message after the
         * download.
         */
        NotificationMessage message;

        public LoadImageNotification(NotificationMessage message) {
            this.message = message;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first argument is read; execute is always given exactly one URL by
            // showNotification.
            String url = params[0];
            Bitmap imageIcon = null;
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                imageIcon = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            NotificationCompat.Builder mBuilder = createNotificationBuilder(message);
            if (result != null) {
                // Reads this.message (the NotificationMessage field); the local String of the same
                // name only shadows it from here on.
                String message = NotificationAppManager.getMessageNotification(context, this.message);
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(result)
                        .setSummaryText(message));
            }
            // Posted even when the download failed, so the user still gets a plain notification.
            mNotificationManager.notify(KEY_PUSH_CHAT_NOTIFICATION, mBuilder.build());
        }
    }

    /**
     * Fetches the sender's avatar after the placeholder notification is already showing, then
     * reposts the shared builder with the avatar as a round large icon.
     */
    private class UpdateImageNotification extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap imageIcon = null;
            try {
                imageIcon = BitmapFactory.decodeStream(new URL(url).openStream());
                // Holds the result for 800 ms before returning, so the repost comes at least that
                // long after the download.
                Thread.sleep(800);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            return imageIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On a failed download the placeholder icon from showNotification simply stays.
            if (result != null) {
                try {
                    if (builder != null && mNotificationManager != null) {
                        builder.setLargeIcon(createCircleBitmap(result));
                        // Same ID as the placeholder notification, so this updates it in place
                        // instead of adding a second one.
                        mNotificationManager.notify(KEY_PUSH_CHAT_NOTIFICATION, builder.build());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    public NotificationAppManager(Context context) {
        this.context = context;
        // Cached once; createNotificationBuilder and the static helpers look the service up again
        // themselves.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Type 23 is shown directly, type 11 is dropped here, and every other type is shown; only type
     * 12 (online alert) also charges points, e.g. 100 stored points with an alert cost of 5 saves
     * 95. Nothing stops the count going below zero.
     */
    public void preShowNotification(NotificationMessage notificationMessage) {
        UserPreferences userPref = UserPreferences.getInstance();
        // Type 23 takes the same path as the general branch below but without the point check.
        if (notificationMessage.getNotiType() == 23) {
            showNotification(notificationMessage);
        } else if (notificationMessage.getNotiType() != 11) {
            showNotification(notificationMessage);
            if (notificationMessage.getNotiType() == KEY_PUSH_CHAT_NOTIFICATION) {
                int alertPoints = Preferences.getInstance().getOnlineAlertPoints();
                userPref.saveNumberPoint(userPref.getNumberPoint() - alertPoints);
            }
        }
    }

    /**
     * Types 11, 38, 39 and 60 get a round placeholder avatar and chat-style text; all other types
     * use the type-based text and, when an image URL is present, a big-picture download.
     */
    public void showNotification(final NotificationMessage notiMessage) {
        String notifyImageUrl = notiMessage.getImageUrl();
        if (notiMessage.getNotiType() == 11 || notiMessage.getNotiType() == 39
                ||  notiMessage.getNotiType() == 60 || notiMessage.getNotiType() == 38) {
            // The placeholder is decoded fresh each time because createCircleBitmap recycles its
            // input.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
            // The content text set here overrides the type-based text that
            // createNotificationBuilder put in, since these types are rendered as chat messages
            // with the sender's name.
            builder = createNotificationBuilder(notiMessage).setLargeIcon(createCircleBitmap(bitmap)).setContentText(getChatNotificationContent(context, notiMessage, true));
            String url = notiMessage.getAvatar_s3_url();
            if (url != null && !url.isEmpty()) {
                // Posted before the avatar download starts so the notification appears without
                // waiting on the network.
                mNotificationManager.notify(KEY_PUSH_CHAT_NOTIFICATION, builder.build());
                new UpdateImageNotification().execute(url);
            } else {
                mNotificationManager.notify(KEY_PUSH_CHAT_NOTIFICATION, builder.build());
            }
        } else {
            // TextUtils.isEmpty covers both null and "", so either skips the download.
            if (TextUtils.isEmpty(notifyImageUrl)) {
                NotificationCompat.Builder mBuilder = createNotificationBuilder(notiMessage);
                mNotificationManager.notify(KEY_PUSH_CHAT_NOTIFICATION, mBuilder.build());
            } else {
                new LoadImageNotification(notiMessage).execute(notifyImageUrl);
            }
        }
    }

    /**
     * Builds the common notification shape and, as side effects, vibrates the device and registers
     * the chat channel on every call.
     */
    private NotificationCompat.Builder createNotificationBuilder(NotificationMessage notiMessage) {
        // May be null for types that getMessageNotification does not map, such as 11 or 60; the
        // chat branch of showNotification replaces the content text afterwards.
        String message = getMessageNotification(context, notiMessage);
        String title = context.getString(R.string.common_app_name);
        Intent resultIntent;
        // Type 60 opens the video-call screen, reusing it if already on top; every other type
        // opens MainActivity in a fresh or cleared task.
        if (notiMessage.getNotiType() == 60) {
            resultIntent = new Intent(context, InVideoCallActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The whole message travels in the intent, so the opened activity can read it back under
        // this key.
        resultIntent.putExtra("com_application_fcm_message", notiMessage);
        // A new request code per notification keeps PendingIntents for different messages
        // distinct, so a tap opens the intent with its own message extra rather than a cached one.
        int requestID = (int) System.nanoTime();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, resultIntent,
                PendingIntent.FLAG_IMMUTABLE);
        String channelId = "Chat notification";// The id of the channel.
        CharSequence name = "Chat notification";// The user-visible name of the channel.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setTicker(message).setOngoing(false).setUsesChronometer(false)
                .setContentText(message).setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title).setAutoCancel(true).setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setColor(ContextCompat.getColor(context, R.color.primary))
                .setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        NotificationUtils.vibarateNotification(context);

        // Recreating a channel with an existing ID does not change its settings once the user has
        // seen it, so changes to importance or visibility here only affect fresh installs.
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        // Configure the notification channel.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.createNotificationChannel(mChannel);
        return mBuilder;
    }


    /**
     * Turns the message type into user-facing text, filling in the first log argument as a name
     * where the string takes one; types with no case return null.
     */
    public static String getMessageNotification(Context context, NotificationMessage notiMessage) {
        String message = null;
        String name = "";
        String[] logArgs = notiMessage.getLogArgs();
        // With missing or empty log arguments the name is "", so the placeholder is filled with an
        // empty string.
        if (logArgs != null && logArgs.length > 0) {
            name = logArgs[0];
        }
        switch (notiMessage.getNotiType()) {
            case 7:
                message = context.getString(R.string.buzz_responded_to_notification);
                break;
            case 12:
                message = context.getString(R.string.notification_came_online, name);
                break;
            case 19:
                message = context.getString(R.string.buzz_created_notification, name);
                break;
            case 23:
                message = context.getString(R.string.request_call, name);
                break;

            case 20:
                message = context.getString(R.string.reply_comment_responded_to_notification);
                break;
            case 21:
                message = context.getString(R.string.denied_image_buzz);
                break;
            case 22:
                message = context.getString(R.string.denied_backstage);
                break;
            case 13:
                message = context.getString(R.string.earned_point_notification, name);
                break;
            case 15:
            case 16:
                message = context.getString(R.string.image_approved);
                break;
            case 18:
                // Type 18 shows the server-sent content as is, without a string resource.
                message = notiMessage.getContent();
                break;
            case 36:
                message = context.getString(R.string.message_mission_completed);
                break;
            case 57:
                message = context.getString(R.string.message_mission_expert_completed);
                break;
            case 58:
                message = context.getString(R.string.message_mission_special_completed);
                break;
            case 24:
                message = context.getString(R.string.notification_approve_text_buzz);
                break;
            case 25:
                message = context.getString(R.string.notification_denied_text_buzz);
                break;
            case 26:
                message = context.getString(R.string.notification_approve_comment);
                break;
            case 27:
                message = context.getString(R.string.notification_denied_comment);
                break;
            case 28:
                message = context.getString(R.string.notification_approve_sub_comment);
                break;
            case 29:
                message = context.getString(R.string.notification_denied_sub_comment);
                break;
            case 30:
                message = context.getString(R.string.notification_approve_user_info);
                break;
            case 31:
                message = context.getString(R.string.part_of_user_info);
                break;
            case 32:
                message = context.getString(R.string.notification_denied_user_info);
                break;
            case 34:
                message = context.getString(R.string.notification_approve_appeal_comment);
                break;
            case 33:
                message = context.getString(R.string.notification_denied_appeal_comment);
                break;
            case 67:
                // The reward amount arrives quoted in the first log argument
                if (notiMessage.getLogArgs() != null && notiMessage.getLogArgs().length != 0) {
                    String reward = notiMessage.getLogArgs()[0];
                    // The reward arrives quoted, e.g. "\"50\"" becomes "50". A non-numeric or null
                    // reward leaves no message.
                    if (reward != null) reward = reward.replace("\"", "").replace("'", "");
                    String rewardFormat = context.getResources().getString(R.string.point_suffix_not_pts);
                    Log.d("NotificationAppManager::------->>", "reward: " + reward);
                    try {
                        // For a reward of "50", the digits are parsed to 50, formatted through the
                        // points-suffix pattern, and that result is inserted into the rank-up
                        // string.
                        message = context.getString(R.string.notification_viewer_up_rank, MessageFormat.format(rewardFormat, Integer.parseInt(reward)));
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            case 37:
                message = context.getString(R.string.notification_sensitive_video_content);
                break;
        }

        LogUtils.d("AlexK", "GCM Message: " + message + " ---- MessageType: " + notiMessage.getNotiType());
        return message;
    }

    /**
     * Online alerts are recognised purely by type 12, the same value used as the notification ID.
     */
    public static boolean isOnlineAlertNotification(NotificationMessage notiMessage) {
        return notiMessage.getNotiType() == KEY_PUSH_CHAT_NOTIFICATION;
    }

    /**
     * Masks the input into an oval: the oval is drawn first, then SRC_IN keeps bitmap pixels only
     * where the oval is opaque. A 200x100 input gives an ellipse, not a circle. The input is
     * recycled, so callers must not use it afterwards.
     */
    public Bitmap createCircleBitmap(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters; SRC_IN replaces the red with the bitmap's pixels.
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so the area outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        if (input != null) {
            input.recycle();
        }
        return output;
    }

    /**
     * Returns an ongoing, minimum-priority, secret notification on its own silent channel and
     * leaves posting it to the caller.
     */
    public static Notification createNotiCallForeground(Context context) {
        String channelId = "Foreground notification";// The id of the channel.

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher).setPriority(Notification.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_CALL).setVisibility(Notification.VISIBILITY_SECRET)
                .setContentTitle("OneLive is running").setOngoing(true).setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence channelName = "Foreground notification";
        // IMPORTANCE_NONE together with the null sound keeps this channel from making noise or
        // showing as a heads-up.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

        mChannel.setSound(null, null);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);


        // Configure the notification channel.
        mNotificationManager.createNotificationChannel(mChannel);
        return mBuilder.build();
    }

    /**
     * Picks chat preview text by the message's lockey, falling back to the generic new-message
     * text for unknown keys. A null lockey throws NullPointerException, because the switch is over
     * a String.
     */
    public static String getChatNotificationContent(Context context, NotificationMessage information, boolean isSeeSenderName) {
        String content = context.getString(R.string.noti_new_chat_msg_text);
        switch (information.getLockey()) {
            case "noti_new_chat_msg_photo":
                content = context.getString(R.string.notification_image_chat_content);
                break;
            case "noti_new_chat_msg_sticker":
                content = context.getString(R.string.notification_sticker_chat_content);
                break;
            case "noti_new_chat_msg_audio":
                content = context.getString(R.string.notification_voice_chat_content);
                break;
            case "noti_new_chat_msg_video":
                content = context.getString(R.string.notification_video_chat_content);
                break;
            case "banner_message":
            case "noti_new_chat_msg_text":
            case "register_banner_message":
                // Without isSeeSenderName this may be null, since getChatContent is used
                // unchecked.
                content = information.getChatContent();
                if(isSeeSenderName){
                    // With sender "S" and content "hi" the result is "S: hi"; with an empty sender
                    // it is just "hi", and with empty content "S: ".
                    String chatSender = TextUtils.isEmpty(information.getSenderName()) ? "" : information.getSenderName();
                    String chatContent = TextUtils.isEmpty(information.getChatContent()) ? "" : information.getChatContent();
                    if(!TextUtils.isEmpty(chatSender)){
                        content = chatSender + ": " + chatContent;
                    }else {
                        content = chatContent;
                    }
                }
                break;
            case "noti_gave_gift":
                content = context.getString(R.string.notification_gift_chat_content);
                break;
        }
        return content;
    }

    /**
     * Maps a type to a notification icon resource, returning -1 for unlisted types such as 11 or
     * 60, so callers must check before using the result.
     */
    public static int getIconNotification(int notiType) {
        int iconResource = -1;
        switch (notiType) {
            case 18:
            case 21:
            case 23:
            case 22:
            case 31:
            case 30:
            case 32:
            case 33:
            case 34:
                iconResource = R.drawable.ico_notification_notice;
                break;
            case 20:
            case 19:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 7:
                iconResource = R.drawable.ico_notification_comment;
                break;
            case 5:
                iconResource = R.drawable.ico_notification_like;
                break;
            case 12:
                iconResource = R.drawable.ico_notification_notice;
                break;
            case 36:
            case 57:
            case 58:
                iconResource = R.drawable.ico_notification_mission;
                break;
            case 15:
            case 16:
                iconResource = R.drawable.ico_notification_notice;
                break;
            case 13:
            case 67:
                iconResource = R.drawable.ico_notification_point;
                break;
            case 37:
                iconResource = R.drawable.ico_notification_notice;
                break;
        }
        return iconResource;
    }
}
