/*
 * Runs a whole video call between two VoIPEngine instances in one process, with a local ChatServer
 * relaying their signals through two signed-in Clients. Each engine sends signals through its own
 * client, and state listeners record every CallState in order. The test then checks the exact
 * state sequence on both sides, the shared session id, the remote views, and that an end by the
 * caller reaches the callee.
 */
package com.app.voipengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.chat.ChatServer;
import vn.com.zennorex.chatclient.Client;
import vn.com.zennorex.chatclient.ClientTest;

@RunWith(RobolectricTestRunner.class)
public class VoIPEngineTest {

    @Test
    public void aVideoCallConnectsBothSidesStreamsAndEndsOnBoth() throws Exception {
        // The server accepts a sign-in only when the token is the user name followed by "-token",
        // which is presumably what ClientTest.signIn sends.
        ChatServer server = new ChatServer((user, token) -> token.equals(user + "-token"));
        int port = ClientTest.freePort();
        server.start(port);
        try {
            // two engines in one process: Client hands signals to VoIPEngine.getInstance() (alice's),
            // so bob's client is pointed at his own engine
            Context context = RuntimeEnvironment.getApplication();
            VoIPEngine.init(context, "key");
            VoIPEngine bob = VoIPEngine.getInstance();
            // The test relies on destroy followed by a second init making getInstance return a
            // fresh engine, while bob keeps a reference to the first one.
            bob.destroy();
            VoIPEngine.init(context, "key");
            VoIPEngine alice = VoIPEngine.getInstance();
            Client aliceClient = ClientTest.signIn("alice", port);
            Client bobClient = ClientTest.signIn("bob", port);
            // Removing the client's own handler keeps bob's incoming signals away from the
            // singleton engine, which is alice's.
            bobClient.soc.off(Client.CALL_MESSAGE_EVENT);
            bobClient.soc.on(Client.CALL_MESSAGE_EVENT, args -> bob.onReceiveSignal(args[0].toString()));
            alice.setVoIPSignalListener(aliceClient::sendCallMessage);
            bob.setVoIPSignalListener(bobClient::sendCallMessage);
            // The lists are copy-on-write because the listeners may add states on other threads
            // while the test thread polls them.
            List<CallState> aliceStates = new CopyOnWriteArrayList<>();
            List<CallState> bobStates = new CopyOnWriteArrayList<>();
            List<Integer> bobEndCodes = new CopyOnWriteArrayList<>();
            alice.addVoIPStateChangeListener((state, code, message) -> aliceStates.add(state));
            bob.addVoIPStateChangeListener((state, code, message) -> {
                bobStates.add(state);
                if (state == CallState.STREAM_END) bobEndCodes.add(code);
            });
            View aliceView = new View();
            View bobView = new View();
            alice.setVoIPViewSource(aliceView);
            bob.setVoIPViewSource(bobView);

            alice.requestCall("alice", "bob", "Alice", true);
            await(() -> bobStates.contains(CallState.INCOMING_RECEIVED));
            assertEquals(CallType.VIDEO, bob.getCallType());
            assertTrue(bob.answerCall());
            // Waits until both sides see a remote stream and have published their own stream;
            // either one alone is not enough.
            await(() -> aliceView.remoteVideo && bobView.remoteVideo
                    && aliceStates.contains(CallState.STREAM_PUBLISHED) && bobStates.contains(CallState.STREAM_PUBLISHED));
            assertNotNull(aliceView.remote);
            assertEquals(alice.getSessionId(), bob.getSessionId());
            // assertEquals on the whole list means any extra, missing or reordered state fails the
            // test, not just a missing final state.
            assertEquals(Arrays.asList(CallState.OUTGOING_INIT, CallState.OUTGOING_PROGRESS, CallState.OUTGOING_RINGING,
                    CallState.STREAM_READY, CallState.STREAM_PUBLISHED), aliceStates);
            assertEquals(Arrays.asList(CallState.INCOMING_RECEIVED, CallState.INCOMING_PICKUP,
                    CallState.STREAM_READY, CallState.STREAM_PUBLISHED), bobStates);

            alice.endCall();
            await(() -> aliceStates.contains(CallState.STREAM_DESTROYED) && bobStates.contains(CallState.STREAM_DESTROYED));
            // Exactly one STREAM_END reached bob, with code 0, when the other side hung up.
            assertEquals(Arrays.asList(0), bobEndCodes);
            assertTrue(alice.isCallEnded() && bob.isCallEnded());
            alice.destroy();
            aliceClient.dispose();
            bobClient.dispose();
        } finally {
            server.stop();
        }
    }

    /**
     * Polls up to 1000 times, running queued main-looper tasks and then sleeping 10 ms each round,
     * so the wait is roughly ten seconds; the final assert fails if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Records what the engine hands to the view source. The fields are volatile so that writes
     * from callback threads are visible to the polling test thread.
     */
    private static class View implements VoIPViewSource {
        volatile SurfaceView remote;
        volatile boolean remoteVideo;

        @Override
        public void onReceiveLocalView(SurfaceView view) {
        }

        @Override
        public void onReceiveRemoteView(SurfaceView view) {
            remote = view;
        }

        @Override
        public void onRemoteStatusChange(boolean hasRemoteStream) {
            remoteVideo = hasRemoteStream;
        }
    }
}
