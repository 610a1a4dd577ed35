/*
 * Feeds data maps to FcmMessageService.onMessageReceived and inspects the Robolectric notification
 * manager. Every shown push lands under the single key KEY_PUSH_CHAT_NOTIFICATION, so each one
 * replaces the one before and deliver reads only the latest. ApiServer and ImageServer run once
 * for the class, and each test registers its own users. The first test covers the owner check, the
 * text for each push type, a picture fetched from the image server, the tap target, the saved
 * count and the call push. The second sends a chat push while MainActivity is running.
 */
package us.dalsano.chat.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.waitUntil;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.newcall.service.CallService;
import us.dalsano.chat.service.NotificationAppManager;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Pushes as the system hands them to the app's messaging service, while no screen of it is open or the main one is. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {
    private static ApiServer api;
    private static ImageServer images;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        images = ImageServer.start(ImageServer.PORT, api);
    }

    @AfterClass
    public static void stopServers() {
        // The image server was started with the api server, so it is stopped first.
        images.stop();
        api.stop();
    }

    @Test
    public void eachKindOfPushToAnnaBecomesHerNotification() throws Exception {
        ApiServer.User anna = api.register(SignedInApp.profile("Anna"));
        ApiServer.User ben = api.register(SignedInApp.profile("Ben"));
        // The api server's threads read this map while the test writes it, so the write holds the
        // server's lock.
        synchronized (api) {
            api.images.put("pic1", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mMwTpv5HxkzkC4AAJPoIxEwvdC2AAAAAElFTkSuQmCC"));
        }
        UserPreferences.getInstance().saveUserId(anna.id);
        UserPreferences.getInstance().saveToken(anna.token);
        // Built through Robolectric so the service's onCreate has run before any push is delivered
        // to it.
        FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();
        ShadowNotificationManager shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));

        // ownerid here is the sender's own id, not the user id saved on the device, so the service
        // shows nothing.
        Map<String, String> forSomeoneElse = push(ben, ben, 7, "noti_buzz_commented");
        service.onMessageReceived(new RemoteMessage(forSomeoneElse, null));
        assertEquals(0, shown.size());

        // Each deliver returns whatever sits under the shared key, so these lines check the text
        // of successive pushes one at a time.
        assertEquals("Your Buzz has been responded to.", text(deliver(service, push(anna, ben, 7, "noti_buzz_commented"))));
        assertEquals("Ben has come online.", text(deliver(service, push(anna, ben, 12, "noti_online"))));
        assertEquals("You have received a call request from Ben.", text(deliver(service, push(anna, ben, 23, "noti_request_call"))));
        Map<String, String> chat = push(anna, ben, 11, "noti_new_chat_msg_text");
        chat.put("chat_content", "Hello");
        assertEquals("Ben: Hello", text(deliver(service, chat)));
        // A null key leaves loc-key out of the map, and the shown text comes from the content
        // value instead.
        Map<String, String> notice = push(anna, ben, 18, null);
        notice.put("content", "We are closed tonight");
        assertEquals("We are closed tonight", text(deliver(service, notice)));
        Map<String, String> picture = push(anna, ben, 15, "noti_image_approved");
        // The picture is loaded from the image server off the main thread, so the test waits until
        // EXTRA_PICTURE is set instead of idling once.
        picture.put("image_url", new ImageRequest(anna.token, "pic1", 2).toURL());
        service.onMessageReceived(new RemoteMessage(picture, null));
        waitUntil(() -> shown.getNotification(NotificationAppManager.KEY_PUSH_CHAT_NOTIFICATION).extras
                .get(Notification.EXTRA_PICTURE) != null);
        assertEquals("Your image was approved.", text(shown.getNotification(NotificationAppManager.KEY_PUSH_CHAT_NOTIFICATION)));

        Intent tap = shadowOf(shown.getNotification(NotificationAppManager.KEY_PUSH_CHAT_NOTIFICATION).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Six pushes were shown above, yet the saved count asserted here is 4, so that count does
        // not grow by one for each shown notification.
        assertEquals(4, UserPreferences.getInstance().getNumberNotification());

        // a call's push starts the call service instead of showing a notification
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing first makes getNextStartedService return the service started by the call push,
        // not one started earlier.
        app.clearStartedServices();
        service.onMessageReceived(new RemoteMessage(push(anna, ben, 62, "noti_voip_calling"), null));
        assertEquals(CallService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aChatPushWhileTheMainScreenIsOpenBecomesANotification() throws Exception {
        ApiServer.User anna = api.register(SignedInApp.profile("Anna"));
        ApiServer.User ben = api.register(SignedInApp.profile("Ben"));
        // SignedInApp.start signs the user in and opens MainActivity, so this push arrives while
        // the main screen is open.
        SignedInApp.start(anna);
        FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();
        Map<String, String> chat = push(anna, ben, 11, "noti_new_chat_msg_text");
        chat.put("chat_content", "Are you there?");
        assertEquals("Ben: Are you there?", text(deliver(service, chat)));
    }

    /** A push of the server as Firebase hands it over: from, to whom, its type and text key. */
    private static Map<String, String> push(ApiServer.User to, ApiServer.User from, int type, String locKey) {
        Map<String, String> data = new HashMap<>();
        data.put("noti_type", String.valueOf(type));
        data.put("userid", from.id);
        data.put("ownerid", to.id);
        // With no key given, loc-key is absent from the map rather than present with a null value.
        if (locKey != null) {
            data.put("loc-key", locKey);
        }
        // Every push built here carries the same single-name argument list, whoever the sender is.
        data.put("loc-args", "[\"Ben\"]");
        return data;
    }

    private static Notification deliver(FcmMessageService service, Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage(data, null));
        // One idle runs the work already posted to the main looper; the picture push needs
        // waitUntil instead because its image arrives from another thread.
        idle();
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationAppManager.KEY_PUSH_CHAT_NOTIFICATION);
    }

    private static String text(Notification notification) {
        // Fails with a NullPointerException if no notification is stored under the key or it has
        // no text.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
