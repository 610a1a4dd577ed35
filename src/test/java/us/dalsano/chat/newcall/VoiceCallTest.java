/*
 * Drives the app's call flows under Robolectric against an in-process ApiServer and ChatServer,
 * with Anna's side played by a VoIPEngine and a chat Client the test holds itself. Each test first
 * calls setUp, which registers both users, logs Ben in and starts his chat and call services, then
 * drives Ben's screens by clicks and Anna's side by engine calls. The two await helpers pump the
 * main looper until a screen starts or a condition holds, and Anna's engine states collect in
 * annaStates. Server state (call records, nudges, points) is read under the api lock. stopServers
 * needs the services and client that setUp created.
 */
package us.dalsano.chat.newcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.profile;
import static us.dalsano.chat.SignedInApp.logIn;
import static us.dalsano.chat.SignedInApp.row;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import java.util.concurrent.CountDownLatch;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import us.dalsano.chat.chat.ChatManager;
import android.app.ActivityManager;
import java.util.Collections;
import android.content.ComponentName;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.google.gson.JsonObject;
import standin.api.ApiServer;
import standin.api.CallApi;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.ui.point.BuyPointDialogActivity;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import standin.chat.ChatServer;
import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.R;
import us.dalsano.chat.newcall.base.MyCallManager;
import us.dalsano.chat.newcall.service.CallService;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.call.incall_chat.InCallMessageListFragment;
import us.dalsano.chat.common.webview.DialogWebViewBuyPointFragment;
import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * Anna calls Ben, who uses the app, from a phone of her own (an engine and chat client outside the app):
 * the signal comes over the chat server, Ben answers on his incoming screen, talks, and ends the call.
 * Ben, logged in with his birthday, video-calls Anna from her moment on the timeline the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    /**
     * Ben's birthday in yyyyMMdd form, old enough for the adult paths; the under-18 test builds
     * its date in the same BASIC_ISO_DATE form.
     */
    private static final String ADULT = "19950101";

    private ApiServer api;
    private ChatServer chat;

    /**
     * Registered anew by each setUp; assertions compare call records to these objects by reference
     * and read their points after the server changes them.
     */
    private ApiServer.User anna;
    private ApiServer.User ben;
    /**
     * The VoIPEngine singleton as setUp takes it after init, wired to Anna's client rather than to
     * the app.
     */
    private VoIPEngine annaEngine;
    private Client annaClient;
    private MainActivity main;
    /**
     * Kept so stopServers can destroy the services setUp created.
     */
    private ServiceController<ChatService> chatService;
    private ServiceController<CallService> callService;
    /** The screen that await opened last. */
    private ActivityController<? extends Activity> lastScreen;
    /**
     * A copy-on-write list, so the engine's state listener can add while await polls the list on
     * the test thread.
     */
    private final List<CallState> annaStates = new CopyOnWriteArrayList<>();

    @Before
    public void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        // Accepts a chat login only when the token maps to a registered user with the same id; it
        // locks on api like every other read of the server's state here.
        chat = new ChatServer((user, token) -> {
            synchronized (api) {
                ApiServer.User known = api.byToken.get(token);
                return known != null && known.id.equals(user);
            }
        });
        // These two calls link the servers, and the test's checks on api.calls depend on that
        // link.
        api.calls.connect(chat);
        chat.onRelay(api::relay);
        // Listens on the port the app is built with, so Ben's ChatService and Anna's Client reach
        // the same server.
        chat.start(BuildConfig.CHAT_SERVER_PORT);
    }

    @After
    public void stopServers() {
        // Services go down before Anna's client and the servers they talk to.
        callService.destroy();
        chatService.destroy();
        annaClient.dispose();
        chat.stop();
        api.stop();
    }

    @Test
    public void annaCallsBenWhoAnswersOnHisIncomingScreenAndCallsHerBackFromHisCallLog() throws Exception {
        setUp(100, ADULT);
        // Anna starts the call from her engine with the last argument false, as for a voice call
        // in this test; Ben's app learns of it only through the chat server.
        annaEngine.requestCall(anna.id, ben.id, "Anna", false);
        Activity incoming = await(InComingVoiceCallActivity.class);
        assertEquals(main.getString(R.string.notifi_voice_call_incoming),
                ((TextView) incoming.findViewById(R.id.tvCallStatus)).getText().toString());
        incoming.findViewById(R.id.btnAnswer).performClick();
        Activity inCall = await(InVoiceCallActivity.class);
        // STREAM_READY on Anna's side shows the talk has begun, so the one-second wait below
        // counts as talk time.
        await(() -> annaStates.contains(CallState.STREAM_READY));
        // they talk for a second
        Thread.sleep(1100);

        // Ending asks for confirmation: idle lets the LeaveCallDialog attach before its positive
        // button is clicked.
        inCall.findViewById(R.id.btnEndCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) ((FragmentActivity) inCall).getSupportFragmentManager()
                .findFragmentByTag("LeaveCallDialog")).getDialog().findViewById(android.R.id.button1).performClick();
        // Both sides must see the end: Anna's engine, and a server record that was answered and
        // has an end code of 0 or more.
        await(() -> annaStates.contains(CallState.STREAM_END));
        await(() -> {
            synchronized (api) {
                return api.calls.calls.values().stream().anyMatch(c -> c.answered && c.endCode >= 0);
            }
        });
        // Talk time in whole seconds: with answeredAt 5000 and endedAt 6150, (6150 - 5000) / 1000
        // gives 1, which the 1.1 second sleep keeps at 1 or more.
        long talked;
        synchronized (api) {
            // Only one call exists at this point, so the first value is that call.
            CallApi.Call call = api.calls.calls.values().iterator().next();
            talked = (call.endedAt - call.answeredAt) / 1000;
        }
        assertTrue(talked >= 1);

        // On the root page the left action-bar button opens the menu, where the call log entry is.
        main.getCustomActionBar().getView().findViewById(R.id.cv_navigation_bar_img_left).performClick();
        main.findViewById(R.id.main_menu_call_log).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView log = main.getNavigationManager().getActivePage().requireView().findViewById(R.id.rv_call_log);
        // The log fills after an answer from the server, hence the wait for its single row.
        await(() -> log.getAdapter().getItemCount() == 1);
        View row = row(log, 0);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // The row shows talk time as DateUtils.formatElapsedTime does, e.g. 1 second as "00:01".
        assertEquals(DateUtils.formatElapsedTime(talked), ((TextView) row.findViewById(R.id.duration)).getText().toString());

        // Cleared so the waits below see only states of the new call.
        annaStates.clear();
        // The row's voice call button calls Anna back.
        row.findViewById(R.id.voice_call).performClick();
        await(OutgoingVoiceCallActivity.class);
        await(() -> annaStates.contains(CallState.INCOMING_RECEIVED));
        // Anna answers by hand, as no screen of hers exists.
        annaEngine.answerCall();
        await(() -> annaStates.contains(CallState.STREAM_READY));
        // The callback must be on record as Ben calling Anna, voice only, answered; == works
        // because the server keeps the User objects register returned.
        await(() -> {
            synchronized (api) {
                return api.calls.calls.values().stream().anyMatch(c -> c.caller == ben && c.callee == anna && !c.video && c.answered);
            }
        });

        // Tapping the row itself, rather than its call button, must lead to the MyProfileFragment
        // page.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getNavigationManager().getActivePage() instanceof MyProfileFragment);
    }

    @Test
    public void benDecliningEndsTheCallOnBothSides() throws Exception {
        // Ben has no points here, and the incoming call still reaches his incoming screen.
        setUp(0, ADULT);
        annaEngine.requestCall(anna.id, ben.id, "Anna", false);
        Activity incoming = await(InComingVoiceCallActivity.class);
        incoming.findViewById(R.id.btnDecline).performClick();
        // Declining must end Anna's side and also finish Ben's incoming screen.
        await(() -> annaStates.contains(CallState.STREAM_END) && incoming.isFinishing());
        // Reads the engine singleton, the object annaEngine was taken from.
        assertTrue(VoIPEngine.getInstance().isCallEnded());
    }

    @Test
    public void benVideoCallsAnnaFromTheAppAndSendsHerAVibration() throws Exception {
        setUp(100, ADULT);
        // Set on the registered profile after registration, so the server reports Anna with
        // vibration on.
        anna.profile.addProperty("vibration_active", true);
        Activity inCall = benVideoCallsAnna();

        RecyclerView vibrations = inCall.findViewById(R.id.rcv_vibrate);
        // The vibration list fills with three choices from the server.
        await(() -> vibrations.getAdapter().getItemCount() == 3);
        inCall.findViewById(R.id.vibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the first choice must reach the server as one nudge addressed to Anna.
        vibrations.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> {
            synchronized (api) {
                return api.nudges.size() == 1;
            }
        });
        assertEquals(anna.id, api.nudges.get(0).get("rcv_id").getAsString());
        // That nudge costs Ben 12 points: 100 becomes 88.
        assertEquals(100 - 12, ben.points);
    }

    @Test
    public void benWithoutThePointsForAVideoCallIsSentToBuyPointsAndAnnaGetsNoCall() throws Exception {
        // With 0 points the video call must not start.
        setUp(0, ADULT);
        tapVideoChatNowOnAnnasMoment();

        // The store opens with action type 3; getIntExtra falls back to 0, so a missing extra
        // fails here.
        Activity store = await(BuyPointDialogActivity.class);
        assertEquals(3, store.getIntent().getIntExtra(BuyPointActivity.PARAM_ACTION_TYPE, 0));
        // No engine state and no call record show that Anna's phone never rang.
        assertTrue(annaStates.isEmpty());
        synchronized (api) {
            assertTrue(api.calls.calls.isEmpty());
        }
    }

    @Test
    public void benUnder18IsAskedToVerifyHisAgeAndAnnaGetsNoCall() throws Exception {
        // A birthday exactly 17 years back from today, in the same yyyyMMdd form as ADULT.
        setUp(100, LocalDate.now().minusYears(17).format(DateTimeFormatter.BASIC_ISO_DATE));
        BaseBuzzListFragment timeline = tapVideoChatNowOnAnnasMoment();

        // The age check shows as a VerifiedAgeDialog under the tag verified_age in the timeline
        // list's child fragment manager.
        await(() -> timeline.getChildFragmentManager().findFragmentByTag("verified_age") instanceof VerifiedAgeDialog);
        assertTrue(annaStates.isEmpty());
        synchronized (api) {
            assertTrue(api.calls.calls.isEmpty());
        }
    }

    @Test
    public void inAVideoCallTextsGoBothWaysAndBensGiftReachesAnnaAtItsPrice() throws Exception {
        setUp(100, ADULT);
        // Texts and gifts land in one list, so index 0 is Ben's text and index 1 his gift.
        List<Message> annaGot = new CopyOnWriteArrayList<>();
        annaClient.addInCallEmojiTextListener(annaGot::add);
        annaClient.addInCallGiftListener(annaGot::add);
        List<Message> annaSawTyping = new CopyOnWriteArrayList<>();
        annaClient.addInCallTypingListener(annaSawTyping::add);
        FragmentActivity inCall = (FragmentActivity) benVideoCallsAnna();
        FragmentManager screen = inCall.getSupportFragmentManager();
        // Ben's phone shows the call under way, on a channel that is not blocked
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The in-call notification is posted asynchronously; its channel must not have importance
        // NONE, which would hide it.
        await(() -> shadowOf(notifications).getNotification(CallNotification.INCOMING_IN_CALL_NOTIFICATION_ID) != null);
        String channel = shadowOf(notifications).getNotification(CallNotification.INCOMING_IN_CALL_NOTIFICATION_ID).getChannelId();
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel(channel).getImportance());

        inCall.findViewById(R.id.btn_incall_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The in-call chat button opens the editor dialog under the tag InCallChatEditorDialog.
        View editor = screen.findFragmentByTag("InCallChatEditorDialog").requireView();
        ((TextView) editor.findViewById(R.id.edt_content)).setText("Merci ami");
        // Typing alone, before any send, must reach Anna as a typing message whose value is "wt".
        await(() -> !annaSawTyping.isEmpty());
        assertEquals("wt", annaSawTyping.get(0).value);
        // the draft's translation, and a second tap back to the draft
        editor.findViewById(R.id.fragment_chat_btn_translate).performClick();
        TextView translated = editor.findViewById(R.id.text_translate_content);
        // The first tap shows the translation once the server answers; the second tap restores the
        // draft with no wait.
        editor.findViewById(R.id.buton_translate).performClick();
        await(() -> translated.getText().toString().equals("thanks friend"));
        editor.findViewById(R.id.buton_translate).performClick();
        assertEquals("Merci ami", translated.getText().toString());
        ((TextView) editor.findViewById(R.id.edt_content)).setText("Hello Anna");
        // Sending must deliver exactly one message to Anna, with the typed text.
        editor.findViewById(R.id.btn_send_message).performClick();
        await(() -> annaGot.size() == 1);
        assertEquals("Hello Anna", annaGot.get(0).value);
        // Anna texts Ben back in the same call as CALL_CHAT_TEXT.
        annaClient.sendMessage(new Message(anna.id, ben.id, MessageType.CALL_CHAT_TEXT, "Merci ami"));
        InCallMessageListFragment list = (InCallMessageListFragment) screen.findFragmentById(R.id.placeholder_chat_list);
        // The adapter's list may hold null entries, hence the null check before reading content.
        await(() -> list.getAdapter().getMessages().stream().anyMatch(m -> m != null && "Merci ami".equals(m.getContent())));
        RecyclerView messages = list.requireView().findViewById(R.id.rv_list_messages);
        // row lays the list out first, as its rows only exist after layout.
        View received = row(messages, 0);
        TextView text = received.findViewById(R.id.tv_message);
        assertEquals("Merci ami", text.getText().toString());
        // The received message's own translate button toggles the same way as the editor's.
        received.findViewById(R.id.btn_translate).performClick();
        await(() -> text.getText().toString().equals("thanks friend"));
        received.findViewById(R.id.btn_translate).performClick();
        assertEquals("Merci ami", text.getText().toString());

        inCall.findViewById(R.id.btn_incall_gift).performClick();
        RecyclerView gifts = (RecyclerView) screen.findFragmentById(R.id.placeholder_gift).requireView();
        // getChildCount counts laid-out gift views, three once the gifts arrive.
        await(() -> gifts.getChildCount() == 3);
        gifts.getChildAt(0).performClick();
        await(() -> annaGot.size() == 2);
        // The gift comes as a CALL_CHAT_GIFT message whose value begins with the gift name and a
        // bar.
        assertEquals(MessageType.CALL_CHAT_GIFT, annaGot.get(1).msgType);
        assertTrue(annaGot.get(1).value.startsWith("rose|"));
        // The gift costs Ben 10 points, 100 becomes 90; the debit may lag the message, hence the
        // wait.
        await(() -> {
            synchronized (api) {
                return ben.points == 100 - 10;
            }
        });
    }

    @Test
    public void benBuysPointsInAVideoCallAndLeavesTheAppJustAsThePurchaseSucceeds() throws Exception {
        setUp(100, ADULT);
        FragmentActivity inCall = (FragmentActivity) benVideoCallsAnna();
        inCall.findViewById(R.id.btnPoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The web store is found by type among the call screen's fragments, as no tag is used.
        DialogWebViewBuyPointFragment store = (DialogWebViewBuyPointFragment) inCall.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof DialogWebViewBuyPointFragment).findFirst().get();
        WebView page = store.requireView().findViewById(R.id.webview);
        // Calls onPageFinished with the order URL by hand, as though the purchase page had loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://webview.chatapp.example/payment/order");
        // lastScreen is the video call screen from benVideoCallsAnna; pause and stop send it to
        // the background right after.
        lastScreen.pause().stop();
        // Runs a second of looper time, so work the app posted with a delay runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The store dialog must be gone even though its screen is stopped.
        assertFalse(store.isAdded());
    }

    /** Ben video-calls Anna from her moment on the timeline and she answers. */
    private Activity benVideoCallsAnna() throws InterruptedException {
        // Ben has points here, so the tap leads to the outgoing video screen rather than the
        // store.
        tapVideoChatNowOnAnnasMoment();
        await(OutgoingVideoCallActivity.class);
        await(() -> annaStates.contains(CallState.INCOMING_RECEIVED));
        // Anna's engine must see the incoming call before it can answer.
        annaEngine.answerCall();
        // the call screen asks to dismiss the keyguard with no callback, which Robolectric takes only while locked
        shadowOf(main.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // Built last, so lastScreen now holds this call screen.
        return await(InVideoCallActivity.class);
    }

    /** Opens the timeline and taps "video chat now" on Anna's moment; returns the list. */
    private BaseBuzzListFragment tapVideoChatNowOnAnnasMoment() throws InterruptedException {
        MainFragment home = (MainFragment) main.getNavigationManager().getActivePage();
        home.requireView().findViewById(R.id.main_tab_timeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuzzFragment timeline = (BuzzFragment) home.getActiveTab();
        // instantiateItem returns the pager's first page, the list holding every moment.
        BaseBuzzListFragment all = (BaseBuzzListFragment) timeline.getViewPager().getAdapter()
                .instantiateItem(timeline.getViewPager(), 0);
        // Only Anna has posted, so the list holds one moment once the server answers.
        await(() -> all.getBuzzListAdapter().getItemCount() == 1);
        RecyclerView list = all.getBuzzListGui().getBuzzListGuiBuzzList().getBuzzListView().getRecyclerView();
        View videoChatNow = row(list, 0).findViewById(R.id.tv_chat_video_now);
        // The button must be visible on Anna's moment for the tap to mean anything.
        assertEquals(View.VISIBLE, videoChatNow.getVisibility());
        videoChatNow.performClick();
        return all;
    }

    /**
     * Ben, with his points and birthday, logs in on the app with its chat and call services running;
     * Anna, on her own phone, waits for video calls and has a moment on the timeline.
     */
    private void setUp(int benPoints, String benBirthday) throws Exception {
        // Both users are registered anew in each test, so no state carries over.
        anna = api.register(profile("Anna"));
        JsonObject benAccount = profile("Ben");
        benAccount.addProperty("bir", benBirthday);
        benAccount.addProperty("fb_id", "mocom-ben");
        ben = api.register(benAccount);
        // Points are set on the server's own user object.
        ben.points = benPoints;
        // Anna waits for video calls but not voice calls.
        JsonObject waiting = new JsonObject();
        waiting.addProperty("voice_call_waiting", false);
        waiting.addProperty("video_call_waiting", true);
        synchronized (api) {
            api.settings.callSettings.put(anna.id, waiting);
            // Posted under the api lock, as the server's threads read the same state.
            api.buzz.post(anna, "Call me", 0);
        }
        // Anna calls from a phone of her own: an engine and chat client outside the app
        VoIPEngine.init(RuntimeEnvironment.getApplication(), "key");
        annaEngine = VoIPEngine.getInstance();
        // destroy runs right after init, before Anna's client and listeners are wired in.
        annaEngine.destroy();
        annaClient = new Client(BuildConfig.CHAT_SERVER_IP, BuildConfig.CHAT_SERVER_PORT);
        CountDownLatch annaIn = new CountDownLatch(1);
        annaClient.addAuthenListener(m -> annaIn.countDown());
        // Authentication is sent only once the socket reports it is connected.
        annaClient.addConnectedListener(m -> annaClient.sendAuthenMessage(anna.id, anna.token));
        // Client's own handler for call messages is removed first, so each call signal goes only
        // to Anna's engine.
        annaClient.soc.off(Client.CALL_MESSAGE_EVENT);
        annaClient.soc.on(Client.CALL_MESSAGE_EVENT, args -> annaEngine.onReceiveSignal(args[0].toString()));
        // Signals Anna's engine sends go out through her chat client.
        annaEngine.setVoIPSignalListener(annaClient::sendCallMessage);
        annaEngine.addVoIPStateChangeListener((state, code, message) -> annaStates.add(state));

        // Ben logs in through the app's own login, using the fb_id given above.
        main = logIn(ben);
        // Reports the app's process as foreground, for code that checks the running processes.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = main.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // Registered before ChatService is created, so the authentication broadcast cannot be
        // missed.
        CountDownLatch authenticated = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authenticated.countDown();
            }
        }, new IntentFilter(ChatManager.ACTION_AUTHENTICATION));
        chatService = Robolectric.buildService(ChatService.class).create();
        // Binding to ChatService's component now returns this created service's binder.
        app.setComponentNameAndServiceForBindService(new ComponentName(main, ChatService.class),
                chatService.get().onBind(new Intent(main, ChatService.class)));
        // Cleared so the next started service is the one startCallService starts.
        app.clearStartedServices();
        MyCallManager.getInstance().startCallService();
        // CallService is built from the exact intent the app sent.
        callService = Robolectric.buildService(CallService.class, app.getNextStartedService()).create();
        await(() -> authenticated.getCount() == 0);

        // Anna must be signed in to the chat server before any test places a call.
        await(() -> annaIn.getCount() == 0);
    }

    /**
     * Takes started activities one by one, dropping those of other classes, then builds and sets
     * up the match and keeps its controller in lastScreen.
     */
    private Activity await(Class<? extends Activity> screen) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        lastScreen = Robolectric.buildActivity(screen, started[0]).setup();
        return lastScreen.get();
    }

    /**
     * Up to 1000 rounds of idling and 10 ms sleeps, about ten seconds; the last assert reports a
     * condition that never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
