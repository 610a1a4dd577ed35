package us.dalsano.chat.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.ServerRequest;
import us.dalsano.chat.connection.request.RequestParams;

/**
 * Base of the app's activities: the action bar as the screen wants it, requests to the API server
 * answered to the activity itself, and screen changes that slide.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ResponseReceiver {
    private static final int REQUEST_TYPE = 1;
    private static final int REQUEST_CODE_CUSTOME = 0;

    private ServerRequest mServerRequest;
    private boolean mShowNotification = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServerRequest = new ServerRequest(LoaderManager.getInstance(this), getApplicationContext(), this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(!isNoTitle());
            if (!isActionbarShowed()) {
                actionBar.hide();
            }
        }
    }

    protected boolean isActionbarShowed() {
        return true;
    }

    /** True when the action bar shows no title of the activity's own. */
    public boolean isNoTitle() {
        return true;
    }

    public void setShowNotification(boolean show) {
        mShowNotification = show;
    }

    /** Whether in-app notifications may show over this screen now. */
    public boolean hasShowNotificationView() {
        return mShowNotification;
    }

    public void restartRequestServer(int loaderId, RequestParams params) {
        mServerRequest.restartLoader(loaderId, REQUEST_TYPE, params);
    }

    public void startCustomeActivityForResult(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_CUSTOME);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public void customeFinishActivity() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
