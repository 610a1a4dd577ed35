/*
 * Tests the call screens opened over a signed-in main screen, against an API server and a chat
 * server that are started fresh for each test. The rating test seeds a finished call and checks
 * the rate the dialog stores on the server. The test-call tests check the request the page sends,
 * its status text, and that the button comes back when the server refuses.
 */
package us.dalsano.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.dalsano.chat.SignedInApp.profile;
import static us.dalsano.chat.SignedInApp.start;
import static us.dalsano.chat.SignedInApp.waitUntil;

import android.os.Looper;
import android.widget.TextView;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import standin.chat.ChatServer;
import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.R;
import us.dalsano.chat.ui.MainActivity;

/** The call screens the app opens from its main screen, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private ApiServer api;
    private ChatServer chat;
    private ApiServer.User anna;
    private ApiServer.User ben;

    @Before
    public void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        // A user may sign in to chat only with a token the API server holds for that same id; the
        // lock matches the other readers of byToken.
        chat = new ChatServer((user, token) -> {
            synchronized (api) {
                ApiServer.User known = api.byToken.get(token);
                return known != null && known.id.equals(user);
            }
        });
        api.calls.connect(chat);
        chat.start(BuildConfig.CHAT_SERVER_PORT);
        // Both users are registered after the servers start, so their tokens are valid for each
        // test.
        anna = api.register(profile("Anna"));
        ben = api.register(profile("Ben"));
    }

    @After
    public void stopServers() {
        chat.stop();
        api.stop();
    }

    @Test
    public void theRatingDialogSendsTheUsersRateOfTheCall() throws Exception {
        // Anna's video call to Ben, as the chat server reports it: answered, then ended
        api.calls.started("call-1", anna.id, ben.id, true);
        api.calls.answered("call-1");
        api.calls.ended("call-1", 0);
        MainActivity main = start(anna);

        // The call id given to the dialog is the one the rate is stored under on the server.
        GoodBadCallDialogFragment.newInstance("call-1").show(main.getSupportFragmentManager(), "rate");
        idle();
        GoodBadCallDialogFragment dialog = (GoodBadCallDialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate");
        // The good-rate button is expected to store 1 as this user's rate.
        dialog.getDialog().findViewById(R.id.btnGoodRate).performClick();

        // The dialog stays until the server has answered the rate
        waitUntil(() -> !dialog.isAdded());
        assertEquals(Integer.valueOf(1), rate());
    }

    @Test
    public void aTestCallIsAskedForAndWaitsForTheCallToComeIn() throws Exception {
        MainActivity main = start(anna);
        TestCallFragment page = new TestCallFragment();
        main.getNavigationManager().replacePage(page);
        idle();
        TextView status = page.requireView().findViewById(R.id.tv_request_status);
        assertEquals(main.getString(R.string.test_call_btn_start), status.getText().toString());

        page.requireView().findViewById(R.id.btn_test_call).performClick();
        // Reads testCalls under the api lock because the server adds to it on its own threads.
        waitUntil(() -> {
            synchronized (api) {
                return api.testCalls.size() == 1;
            }
        });
        idle();
        assertEquals(anna.id, api.testCalls.get(0).get("user_id").getAsString());
        // After the request, the status text changes to the requesting message and the button
        // stays disabled.
        assertEquals(main.getString(R.string.test_call_requesting), status.getText().toString());
        assertFalse(page.requireView().findViewById(R.id.btn_test_call).isEnabled());
    }

    @Test
    public void aRefusedTestCallRequestGivesTheButtonBack() throws Exception {
        MainActivity main = start(anna);
        TestCallFragment page = new TestCallFragment();
        main.getNavigationManager().replacePage(page);
        idle();
        // the session ends on the server: the request is answered with an error
        synchronized (api) {
            // With the token removed, the server rejects this user's next request.
            api.byToken.remove(anna.token);
        }

        page.requireView().findViewById(R.id.btn_test_call).performClick();
        // The button is disabled on click, before any answer arrives.
        assertFalse(page.requireView().findViewById(R.id.btn_test_call).isEnabled());
        // An error answer enables the button again, and no test call is recorded on the server.
        waitUntil(() -> page.requireView().findViewById(R.id.btn_test_call).isEnabled());
        assertTrue(api.testCalls.isEmpty());
    }

    /** Anna's rate of call-1 on the server. */
    private Integer rate() {
        synchronized (api) {
            // Null if this user has not rated call-1.
            return api.calls.calls.get("call-1").rates.get(anna.id);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
