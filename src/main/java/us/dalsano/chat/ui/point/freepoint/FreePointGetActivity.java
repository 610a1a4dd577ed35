/*
 * Shows the free-point web page and keeps the stored point balance current: every time the
 * activity resumes it asks the server for the user's points and saves the balance when the answer
 * has code 0.
 */
package us.dalsano.chat.ui.point.freepoint;

import android.os.Bundle;

import androidx.loader.content.Loader;

import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.GetPointRequest;
import us.dalsano.chat.connection.response.GetPointResponse;
import us.dalsano.chat.ui.BaseFragmentActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The server's free-point page. The points it grants are fetched again each time the user comes
 * back to it.
 */
public class FreePointGetActivity extends BaseFragmentActivity {
    private static final int LOADER_GET_POINT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the web fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_FREE_POINT))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartRequestServer(LOADER_GET_POINT, new GetPointRequest());
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        // Every answer is parsed as GetPointResponse, which the cast in receiveResponse relies on.
        return new GetPointResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Only code 0 updates the balance; other codes are dropped without a message.
        if (response.getCode() == 0) {
            UserPreferences.getInstance().saveNumberPoint(((GetPointResponse) response).getPoint());
        }
    }
}
