/*
 * Runs a test-call screen with a back button and a button that asks the server to place a test
 * call. A click sends a TestCallRequest on loader 0 and switches the screen to a requesting state
 * with the button disabled. A failed response, or an IncomingCallEvent delivered through EventBus,
 * returns the screen to the idle state. The idle state re-enables the button and destroys the
 * loader.
 */
package us.dalsano.chat.call;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.TestCallRequest;
import us.dalsano.chat.connection.response.TestCallResponse;
import us.dalsano.chat.event.IncomingCallEvent;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.util.LogUtils;

public class TestCallFragment extends BaseFragment implements View.OnClickListener, ResponseReceiver {
    /**
     * Loader id for the test-call request; both the idle state and receiveResponse destroy the
     * loader under this id.
     */
    public static final int LOADER_REQUEST_TEST_CALL = 0;
    private View btnRequestCall;
    private TextView tvRequestCallState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so incoming-call events reach the
        // fragment for its whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_call, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActionBar != null) {
            mActionBar.hide();
        }
        btnRequestCall = view.findViewById(R.id.btn_test_call);
        tvRequestCallState = (TextView) view.findViewById(R.id.tv_request_status);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_test_call).setOnClickListener(this);
        // Each new view starts in the idle state, which also clears any leftover loader.
        switchRequestCallState(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        switchRequestCallState(0);
        EventBus.getDefault().unregister(this);
    }

    private void requestTestCall() {
        Log.d("BaseFragment", "requestTestCall: ");
        restartRequestServer(LOADER_REQUEST_TEST_CALL, new TestCallRequest());
        switchRequestCallState(1);
    }


    private void switchRequestCallState(int state) {
        LogUtils.d("calltest", "switchRequestCallState: " + state);
        // State 1 shows the requesting text and disables the button so it cannot be pressed twice.
        // State 0 restores the start text, re-enables the button and destroys the request loader.
        // Any other value only logs.
        switch (state) {
            case 1:
                tvRequestCallState.setText(R.string.test_call_requesting);
                btnRequestCall.setEnabled(false);
                break;
            case 0:
                tvRequestCallState.setText(R.string.test_call_btn_start);
                btnRequestCall.setEnabled(true);
                getLoaderManager().destroyLoader(LOADER_REQUEST_TEST_CALL);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mNavigationManager.goBack();
                break;
            case R.id.btn_test_call:
                requestTestCall();
                break;
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // A loader that has been reset is destroyed and its data is dropped by returning null.
        // Otherwise the data is parsed as a TestCallResponse, whatever the loader id.
        if (getLoaderManager().getLoader(loaderID) != null && getLoaderManager().getLoader(loaderID).isReset()) {
            getLoaderManager().destroyLoader(loaderID);
            return null;
        }
        return new TestCallResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Only a failure code resets the screen. On code 0 the button stays disabled and the
        // requesting text stays until an IncomingCallEvent arrives.
        if (response.getCode() != 0) {
            switchRequestCallState(0);
        }
        // The loader is destroyed in both cases, so the finished request is not kept.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void startRequest(int loaderId) {

    }

    @Subscribe
    public void onEvent(IncomingCallEvent event) {
        // The reset is posted to the looper of the thread delivering the event rather than run
        // inside the event dispatch.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                switchRequestCallState(0);
            }
        });
    }

}
