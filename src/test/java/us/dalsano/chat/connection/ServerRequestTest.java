/*
 * Drives requests through the app's connection layer against a local ApiServer that is started
 * before each test and stopped after it. The send helper builds a FragmentActivity and restarts a
 * ServerRequest loader with a Receiver that delegates parsing to a supplied constructor. It then
 * pumps the main looper until a response lands, and the tests check the parsed fields and the
 * thread that received them. The translate test takes the ApiKt observable path instead of the
 * loader. The image test checks both URL forms ImageRequest produces.
 */
package us.dalsano.chat.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.apinew.ApiKt;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.request.TopBannerListRequest;
import us.dalsano.chat.connection.request.TranslateRequest;
import us.dalsano.chat.connection.request.TranslateRequestGenderEnum;
import us.dalsano.chat.connection.request.TranslateRequestSenderEnum;
import us.dalsano.chat.connection.request.UserInfoNonTokenRequest;
import us.dalsano.chat.connection.response.TopBannerListResponse;
import us.dalsano.chat.connection.response.TranslateResponse;
import us.dalsano.chat.connection.response.UserInfoNonTokenResponse;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The app's requests through its connection layer to the stand-in servers, and back. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    /**
     * A new server for every test, so users registered in one test are not seen by the next.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aUsersInfoComesBackParsedOnTheMainThread() throws Exception {
        JsonObject signUp = new JsonObject();
        // The birthday is exactly thirty years before today, formatted as yyyyMMdd by
        // BASIC_ISO_DATE, so the age the server reports is 30 whatever day the test runs.
        signUp.addProperty("bir", LocalDate.now().minusYears(30).format(DateTimeFormatter.BASIC_ISO_DATE));
        signUp.addProperty("ava_id", "a1");
        ApiServer.User user = server.register(signUp);

        Receiver receiver = send(new UserInfoNonTokenRequest(user.id), UserInfoNonTokenResponse::new);

        UserInfoNonTokenResponse response = (UserInfoNonTokenResponse) receiver.response;
        assertEquals(0, response.getCode());
        assertEquals("a1", response.getAvatarId());
        assertEquals(30, response.getAge());
        // assertSame on the Thread objects checks that receiveResponse ran on the main looper's
        // thread and not on the loader's worker.
        assertSame(Looper.getMainLooper().getThread(), receiver.thread);
    }

    @Test
    public void aBadTokenComesBackAsTheServersErrorCode() throws Exception {
        // The token was never registered, so the server answers with its BAD_TOKEN code, which
        // reaches the receiver as a normal response's getCode and not as an exception.
        Receiver receiver = send(new TopBannerListRequest("no-such-token", 1), TopBannerListResponse::new);

        assertEquals(ApiServer.BAD_TOKEN, receiver.response.getCode());
    }

    @Test
    public void translateGoesThroughGetApiToTheMainThread() throws Exception {
        // The request body carries the token read back from preferences, so a registered user's
        // token is saved before the request is built.
        UserPreferences.getInstance().saveToken(server.register(new JsonObject()).token);
        // One-element arrays let the subscriber lambda store values that the test thread reads
        // after the polling loop.
        TranslateResponse[] result = new TranslateResponse[1];
        Thread[] thread = new Thread[1];

        ApiKt.apiObserveOn(ApiKt.getApi().translate(new TranslateRequest("hello",
                TranslateRequestGenderEnum.FEMALE, TranslateRequestGenderEnum.MALE, new ArrayList<>(),
                TranslateRequestSenderEnum.ME, "ja", "translate_text", UserPreferences.getInstance().getToken())))
                .subscribe(r -> {
                    result[0] = r;
                    thread[0] = Thread.currentThread();
                });
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // the main-thread delivery can run, and stops as soon as a result exists.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, result[0].getCode());
        assertEquals("こんにちは", result[0].getData().getTargetText());
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void imageUrlsLeadToTheImageServerOrToTheS3Link() throws Exception {
        String token = server.register(new JsonObject()).token;
        // The bytes are stored on the api server before the ImageServer starts, since the image
        // server is handed that api server to serve them from.
        server.images.put("p1", new byte[]{1, 2, 3});
        ImageServer images = ImageServer.start(ImageServer.PORT, server);
        // Without a link, toURL points at the image server for this token, image id and kind 2,
        // and the bytes read back must equal the three stored ones.
        try (InputStream in = new URL(new ImageRequest(token, "p1", 2).toURL()).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        } finally {
            images.stop();
        }

        // With a link given, toURL appends the saved access key to that link instead of going
        // through the image server, so the expected value is the link followed by the key.
        UserPreferences.getInstance().setKeyAwsAccess("?key=k1");
        assertEquals("https://s3.example/p1.jpg?key=k1",
                new ImageRequest(token, "p1", 2, "https://s3.example/p1.jpg").toURL());
    }

    /**
     * Returns the receiver even if no response arrived within the roughly five seconds of polling;
     * callers then fail on the null response when they read it.
     */
    private static Receiver send(RequestParams params, Function<ResponseData, Response> parse) throws InterruptedException {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Receiver receiver = new Receiver(parse);
        new ServerRequest(LoaderManager.getInstance(activity), activity, receiver).restartLoader(7, 1, params);
        for (int i = 0; i < 500 && receiver.response == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return receiver;
    }

    /**
     * Keeps the response it was handed and the thread it arrived on; parseResponse is where
     * ServerRequest asks for the raw data to be turned into a Response, and the start and reset
     * callbacks do nothing.
     */
    private static class Receiver implements ResponseReceiver {
        private final Function<ResponseData, Response> parse;
        Response response;
        Thread thread;

        Receiver(Function<ResponseData, Response> parse) {
            this.parse = parse;
        }

        @Override
        public void startRequest(int loaderId) {
        }

        @Override
        public Response parseResponse(int loaderId, ResponseData data, int requestType) {
            return parse.apply(data);
        }

        @Override
        public void receiveResponse(Loader<Response> loader, Response response) {
            this.response = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onBaseLoaderReset(Loader<Response> loader) {
        }
    }
}
