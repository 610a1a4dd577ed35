/*
 * Starts a ChatServer on a free port and signs two clients in. It then checks that a peer message
 * from one client reaches the other with the same id and value, and that the sender gets a status
 * message built from that id and "rv". The server accepts a token only when it is the user name
 * plus "-token", which is the form signIn sends. The server is stopped in finally, even when an
 * assertion fails.
 */
package vn.com.zennorex.chatclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.chat.ChatServer;
import us.dalsano.chat.BuildConfig;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageTypeValue;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    @Test
    public void aMessageReachesTheOtherUserAndTheSenderGetsItsConfirmation() throws Exception {
        ChatServer server = new ChatServer((user, token) -> token.equals(user + "-token"));
        int port = freePort();
        server.start(port);
        try {
            Client alice = signIn("alice", port);
            Client bob = signIn("bob", port);
            BlockingQueue<Message> received = new LinkedBlockingQueue<>();
            BlockingQueue<Message> statuses = new LinkedBlockingQueue<>();
            // The listeners are added before the send, so neither the delivery nor the
            // confirmation can arrive with no listener in place.
            bob.addChatListener(received::add);
            alice.addMessgeStatusListener(statuses::add);

            Message hello = new Message("alice", "bob", MessageType.PP, "hello");
            assertTrue(alice.sendMessage(hello));

            Message got = received.poll(10, TimeUnit.SECONDS);
            assertEquals(hello.id, got.id);
            assertEquals("hello", got.value);
            assertEquals(MessageTypeValue.MsgStatus_getValue(hello.id, "rv"),
                    statuses.poll(10, TimeUnit.SECONDS).value);
            alice.dispose();
            bob.dispose();
        } finally {
            server.stop();
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system pick an unused port, and the socket is closed on return so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Connects to the chat host as the app does, then authenticates with the user's token. */
    public static Client signIn(String user, int port) throws Exception {
        Client client = new Client(BuildConfig.CHAT_SERVER_IP, port);
        CountDownLatch authenticated = new CountDownLatch(1);
        // Added before the authentication is sent, so an early reply still counts the latch down.
        client.addAuthenListener(message -> authenticated.countDown());
        // Waits up to 500 polls of 20 ms, about ten seconds, for the connection, then sends
        // whether or not it connected.
        for (int i = 0; i < 500 && !client.soc.connected(); i++) {
            Thread.sleep(20);
        }
        client.sendAuthenMessage(user, user + "-token");
        assertTrue(authenticated.await(10, TimeUnit.SECONDS));
        return client;
    }
}
