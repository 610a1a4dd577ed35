/*
 * An ApiServer, ImageServer and ChatServer run for the whole class; the chat server admits a user
 * only if the token maps to that same user id in the api server's byToken map, and hands relayed
 * messages to api.relay. startApp signs a user in, builds ChatService from the intent MainActivity
 * started and waits for the authentication broadcast. connect attaches a Client whose chats, files
 * and statuses feed the queues the tests assert on. Screens are driven by clicks and waitUntil,
 * which idles the main looper while answers come from other threads. @After destroys the service
 * and disposes the client so connections do not carry into the next test.
 */
package us.dalsano.chat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.api.ImageServer;
import standin.chat.ChatServer;
import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.FileMessage;
import us.dalsano.chat.custom_view.RecyclerSwipeRefreshView;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.status.StatusController;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.gift.ChooseGiftToSend;
import us.dalsano.chat.util.ChatHistoryUtils;
import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * Anna uses the app from its start, Bob a chat client of his own; both are users of the API
 * stand-in, whose tokens the chat stand-in checks and which keeps what the chat server relays.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static ApiServer api;
    private static ImageServer images;
    private static ChatServer chat;

    /**
     * A blocking queue lets a test poll with a timeout for the next message the client receives.
     */
    private final BlockingQueue<Message> bobChats = new LinkedBlockingQueue<>();
    /**
     * Listener threads append while the test thread streams over the list, hence copy-on-write.
     */
    private final List<Message> bobStatuses = new CopyOnWriteArrayList<>();
    private ServiceController<ChatService> service;
    private Client bob;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        images = ImageServer.start(ImageServer.PORT, api);
        // Holds the api server's lock while reading its token map, and refuses both an unknown
        // token and a token that belongs to a different user id.
        chat = new ChatServer((user, token) -> {
            synchronized (api) {
                ApiServer.User known = api.byToken.get(token);
                return known != null && known.id.equals(user);
            }
        });
        // Every message the chat server relays is also handed to the api server.
        chat.onRelay(api::relay);
        chat.start(BuildConfig.CHAT_SERVER_PORT);
    }

    @AfterClass
    public static void stopServers() {
        // Stopped in the reverse order of starting.
        chat.stop();
        images.stop();
        api.stop();
    }

    @After
    public void disconnect() {
        // Null when a test never started the app's chat service.
        if (service != null) {
            service.destroy();
        }
        if (bob != null) {
            bob.dispose();
        }
    }

    @Test
    public void annaAndBobChatAndReadEachOthersMessages() throws Exception {
        ApiServer.User bobUser = register("Bob");
        bob = connect(bobUser.id, bobUser.token);
        MainActivity main = startApp(register("Anna"));

        // Addressed to the user id startApp saved on the device.
        Message hello = new Message(bobUser.id, UserPreferences.getInstance().getUserId(), MessageType.PP, "hello");
        assertTrue(bob.sendMessage(hello));
        // An incoming chat shows the in-app banner with the message text.
        waitUntil(() -> main.findViewById(R.id.rl_notification).getVisibility() == View.VISIBLE);
        assertEquals("hello", text(main.findViewById(R.id.tv_notification_content)));

        MainFragment mainPage = (MainFragment) main.getNavigationManager().getActivePage();
        mainPage.requireView().findViewById(R.id.main_tab_messages).performClick();
        waitUntil(() -> main.findViewById(R.id.message_list_recycler) != null
                && ((RecyclerView) main.findViewById(R.id.message_list_recycler)).getChildCount() == 1);
        RecyclerView conversations = main.findViewById(R.id.message_list_recycler);
        View row = conversations.getChildAt(0);
        assertEquals("Bob", text(row.findViewById(R.id.item_conversation_name)));
        // One unread message gives a badge of 1.
        assertEquals("1", text(row.findViewById(R.id.item_conversation_badge)));

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chatPage = (ChatFragment) main.getNavigationManager().getActivePage();
        RecyclerView messages = chatPage.requireView().findViewById(R.id.chat_messages);
        // Opening the chat must both list the message and send the sender a status whose value is
        // the message id followed by the read suffix.
        waitUntil(() -> messages.getChildCount() == 1 && bobStatuses.stream()
                .anyMatch(status -> status.value.equals(hello.id + "|rd")));
        assertEquals("hello", text(messages.getChildAt(0).findViewById(R.id.chat_item_content)));
        TextView status = chatPage.requireView().findViewById(R.id.chat_status);
        waitUntil(() -> text(status).equals("Online"));

        TextView input = chatPage.requireView().findViewById(R.id.chat_input);
        // A whitespace-only message is not expected to go out: the first message the client
        // receives is the second text.
        input.setText("  ");
        chatPage.requireView().findViewById(R.id.chat_send).performClick();
        input.setText("hi <b>Bob</b>");
        chatPage.requireView().findViewById(R.id.chat_send).performClick();
        Message hi = bobChats.poll(10, TimeUnit.SECONDS);
        // Outgoing text has its HTML special characters escaped, while the conversation list later
        // shows the text as typed.
        assertEquals("hi &lt;b&gt;Bob&lt;/b&gt;", hi.value);
        // Once the client marks it read, the second row must show its read marker.
        bob.markMessageAsRead(hi.id);
        waitUntil(() -> messages.getChildCount() == 2
                && messages.getChildAt(1).findViewById(R.id.chat_item_read).getVisibility() == View.VISIBLE);
        // StatusController keeps the last chat per conversation partner, keyed by the partner's
        // id.
        assertEquals(hi.id, StatusController.getInstance(main).getLastChats().get(bobUser.id).id);
        // Disposing the client makes the chat page show Offline; the field is cleared so @After
        // does not dispose it again.
        bob.dispose();
        bob = null;
        waitUntil(() -> text(status).equals("Offline"));

        main.onBackPressed();
        // Idling for one second lets the back navigation's delayed work finish before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.main_tab_messages),
                text(main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_txt_title)));
        waitUntil(() -> text(conversations.getChildAt(0).findViewById(R.id.item_conversation_message)).equals("hi <b>Bob</b>"));
        // The badge is hidden because the conversation's message was read.
        assertEquals(View.GONE, conversations.getChildAt(0).findViewById(R.id.item_conversation_badge).getVisibility());
    }

    @Test
    public void aRecordedVoiceMessageGoesAsAWavFile() throws Exception {
        ApiServer.User bobUser = register("Bob");
        bob = connect(bobUser.id, bobUser.token);
        MainActivity main = startApp(register("Anna"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read waits 10 ms and fills the buffer with byte 7, so the recording grows steadily
        // and its samples can be checked byte by byte.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can see it.
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });

        assertTrue(bob.sendMessage(new Message(bobUser.id, UserPreferences.getInstance().getUserId(), MessageType.PP, "a song?")));
        waitUntil(() -> main.findViewById(R.id.rl_notification).getVisibility() == View.VISIBLE);
        // Tapping the banner opens the chat with the message's sender.
        main.findViewById(R.id.rl_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View chatPage = ((ChatFragment) main.getNavigationManager().getActivePage()).requireView();
        chatPage.findViewById(R.id.chat_record).performClick();
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat_data");
        // A WAV header is 44 bytes, so a file longer than that means samples have been written
        // since the first tap started recording.
        waitUntil(() -> local.listFiles().length == 1 && local.listFiles()[0].length() > 44);
        // The second tap stops recording and sends the file.
        chatPage.findViewById(R.id.chat_record).performClick();
        waitUntil(() -> !bobChats.isEmpty());
        // Cleared so no later test reads from this source.
        ShadowAudioRecord.clearSource();

        Message voice = bobChats.poll();
        assertEquals(MessageType.FILE, voice.msgType);
        FileMessage file = new FileMessage(voice.value);
        // The message value for this recording ends with the suffix |a.
        assertTrue(voice.value.endsWith("|a"));
        byte[] wav;
        synchronized (api) {
            wav = api.images.get(file.getFileId());
        }
        // WAV fields are little-endian: offset 40 holds the data size, which is the file length
        // minus the 44 header bytes, and offset 24 holds the sample rate, 16000.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(wav.length - 44, header.getInt(40));
        assertEquals(16000, header.getInt(24));
        // The first data byte is 7, the value the source wrote.
        assertTrue(wav.length > 44 && wav[44] == 7);
        // The uploaded bytes must equal the file kept on the device.
        assertArrayEquals(wav, Files.readAllBytes(local.listFiles()[0].toPath()));
    }

    @Test
    public void aTokenTheApiServerDidNotIssueIsRefused() throws Exception {
        ApiServer.User bobUser = register("Bob");
        CountDownLatch accepted = new CountDownLatch(1);
        // Built by hand instead of with connect, whose assertion expects authentication to
        // succeed.
        bob = new Client(BuildConfig.CHAT_SERVER_IP, BuildConfig.CHAT_SERVER_PORT);
        bob.addAuthenListener(message -> accepted.countDown());
        waitConnected(bob);
        bob.sendAuthenMessage(bobUser.id, "not-" + bobUser.token);
        // No authentication reply within two seconds counts as the server refusing the token.
        assertFalse(accepted.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void theHistoryBeforeAMessageEndsJustBeforeIt() {
        // Timestamps rise by one second per message, so history before the third holds the first
        // two and history before the first is empty.
        ChatMessage first = new ChatMessage("1", "bob", false, "a", "20240101000000000", ChatMessage.PP);
        ChatMessage second = new ChatMessage("2", "bob", false, "b", "20240101000001000", ChatMessage.PP);
        ChatMessage third = new ChatMessage("3", "bob", false, "c", "20240101000002000", ChatMessage.PP);
        List<ChatMessage> history = Arrays.asList(first, second, third);

        assertEquals(Arrays.asList(first, second), ChatHistoryUtils.getHistoryBeforeCurrentMessage(history, third));
        assertTrue(ChatHistoryUtils.getHistoryBeforeCurrentMessage(history, first).isEmpty());
    }

    @Test
    public void aGiftChosenAfterFavouritingAPosterReachesThem() throws Exception {
        ApiServer.User bobUser = register("Bob");
        bob = connect(bobUser.id, bobUser.token);
        // Gifts go into the same queue as chats, so the gift is polled from it below.
        bob.addGiftListener(bobChats::add);
        synchronized (api) {
            // The posted buzz gives the timeline an item with a favourite button.
            api.buzz.post(bobUser, "Hello", 0);
        }
        ApiServer.User anna = register("Anna");
        // Starting at 100 and ending at 90 means the chosen gift costs 10 points.
        anna.points = 100;
        MainActivity main = startApp(anna);
        MainFragment mainPage = (MainFragment) main.getNavigationManager().getActivePage();
        mainPage.requireView().findViewById(R.id.main_tab_timeline).performClick();
        waitUntil(() -> {
            RecyclerView posts = ((RecyclerSwipeRefreshView) main.findViewById(R.id.buzz_list_view)).getRecyclerView();
            // The list is measured and laid out at 480 by 4000 on every round so its rows get
            // created and the favourite button can be found.
            posts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            posts.layout(0, 0, 480, 4000);
            return posts.findViewById(R.id.buzz_item_favorite) != null;
        });
        main.findViewById(R.id.buzz_item_favorite).performClick();
        // Favouriting asks for confirmation first; its positive button leads to the gift list.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomConfirmDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> main.getNavigationManager().getActivePage() instanceof ChooseGiftToSend
                && ((ListView) main.findViewById(R.id.choose_gift_list)).getCount() > 0);

        ((ListView) main.findViewById(R.id.choose_gift_list)).performItemClick(null, 0, 0);
        // Clicking the list's first item sends that gift to the poster.
        Message gift = bobChats.poll(10, TimeUnit.SECONDS);
        assertEquals(MessageType.GIFT, gift.msgType);
        // The gift's value is its name followed by two separator-delimited blanks.
        assertEquals("rose| | ", gift.value);
        // Points are changed by a server thread, so they are read under the api server's lock.
        synchronized (api) {
            assertEquals(90, anna.points);
        }
    }

    private static ApiServer.User register(String name) {
        JsonObject signUp = new JsonObject();
        signUp.addProperty("user_name", name);
        return api.register(signUp);
    }

    /** Signs the user in on this device and starts the app from its launcher, with its chat service. */
    private MainActivity startApp(ApiServer.User user) throws Exception {
        // MainActivity is expected to have asked for ChatService; the test builds the service
        // itself from that same intent.
        MainActivity main = SignedInApp.start(user);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
        CountDownLatch authenticated = new CountDownLatch(1);
        // Registered before the service is created so its authentication broadcast cannot be
        // missed.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authenticated.countDown();
            }
        }, new IntentFilter(ChatManager.ACTION_AUTHENTICATION));
        // Kept in the field so @After can destroy it.
        service = Robolectric.buildService(ChatService.class, started).create();
        waitUntil(() -> authenticated.getCount() == 0);
        return main;
    }

    private Client connect(String user, String token) throws Exception {
        Client client = new Client(BuildConfig.CHAT_SERVER_IP, BuildConfig.CHAT_SERVER_PORT);
        CountDownLatch authenticated = new CountDownLatch(1);
        client.addAuthenListener(message -> authenticated.countDown());
        client.addChatListener(bobChats::add);
        client.addFileListener(bobChats::add);
        client.addMessgeStatusListener(bobStatuses::add);
        waitConnected(client);
        client.sendAuthenMessage(user, token);
        // The test fails unless the server accepts the credentials within ten seconds.
        assertTrue(authenticated.await(10, TimeUnit.SECONDS));
        return client;
    }

    private static void waitConnected(Client client) throws InterruptedException {
        // Waits up to 500 rounds of 20 ms, about ten seconds, and returns quietly if the socket
        // never connects, leaving the next send to fail.
        for (int i = 0; i < 500 && !client.soc.connected(); i++) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, as the screens' answers come from other threads. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling and a 10 ms sleep, about ten seconds, before failing with a
        // timeout.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
