package us.dalsano.chat.ui.customeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import standin.api.ImageServer;
import us.dalsano.chat.R;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.PopUpPointRequest;
import us.dalsano.chat.connection.response.ListPopupPointResponse;
import us.dalsano.chat.entity.PopUpGetPoints;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A point pop-up the server holds for the buy screen is shown with its picture, and leads on. */
@RunWith(RobolectricTestRunner.class)
public class GetPointDialogTest {

    @Test
    public void thePopUpOfTheServerShowsItsPictureAndGetPointLeadsOn() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.PORT);
        ImageServer images = ImageServer.start(ImageServer.PORT, server);
        try {
            String token = server.register(new JsonObject()).token;
            UserPreferences.getInstance().saveToken(token);
            server.images.put("popup1", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mMwTpv5HxkzkC4AAJPoIxEwvdC2AAAAAElFTkSuQmCC"));
            JsonObject popup = new JsonObject();
            popup.addProperty("image_id", "popup1");
            popup.addProperty("location", 1);
            popup.addProperty("user_type", 1);
            server.points.popups.add(popup);

            List<PopUpGetPoints> popups = ((ListPopupPointResponse) RequestBuilder.getInstance().makeRequest(1,
                    new PopUpPointRequest(token, 1, "onelive", 1), new Receiver(), 6).execute()).getPopUpGetPointsList();
            boolean[] led = new boolean[1];
            GetPointDialog dialog = GetPointDialog.newInstance(popups.get(0).getImageId(), () -> led[0] = true);
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            dialog.show(activity.getSupportFragmentManager(), "");
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 500 && dialog.requireView().getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(View.VISIBLE, dialog.requireView().getVisibility());
            dialog.requireView().findViewById(R.id.get_point).performClick();
            assertTrue(led[0]);
        } finally {
            images.stop();
            server.stop();
        }
    }

    private static class Receiver implements ResponseReceiver {
        @Override
        public void startRequest(int loaderId) {
        }

        @Override
        public Response parseResponse(int loaderId, ResponseData data, int requestType) {
            return new ListPopupPointResponse(data);
        }

        @Override
        public void receiveResponse(androidx.loader.content.Loader<Response> loader, Response response) {
        }

        @Override
        public void onBaseLoaderReset(androidx.loader.content.Loader<Response> loader) {
        }
    }
}
