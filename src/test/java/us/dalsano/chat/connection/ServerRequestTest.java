package us.dalsano.chat.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.request.TopBannerListRequest;
import us.dalsano.chat.connection.response.TopBannerListResponse;

/** Requests sent through ServerRequest from an activity's loaders to the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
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
    public void aBadTokenComesBackAsTheServersErrorCode() throws Exception {
        Receiver receiver = send(new TopBannerListRequest("no-such-token", 1));

        assertEquals(ApiServer.BAD_TOKEN, receiver.response.getCode());
        assertSame(Looper.getMainLooper().getThread(), receiver.thread);
    }

    private static Receiver send(RequestParams params) throws InterruptedException {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Receiver receiver = new Receiver();
        new ServerRequest(LoaderManager.getInstance(activity), activity, receiver).restartLoader(7, 1, params);
        for (int i = 0; i < 500 && receiver.response == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return receiver;
    }

    private static class Receiver implements ResponseReceiver {
        Response response;
        Thread thread;

        @Override
        public void startRequest(int loaderId) {
        }

        @Override
        public Response parseResponse(int loaderId, ResponseData data, int requestType) {
            return new TopBannerListResponse(data);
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
