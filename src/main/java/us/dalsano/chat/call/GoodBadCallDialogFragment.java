/*
 * Shows a full-screen dialog that asks the user to rate a finished call as good or bad, or to
 * close it without rating. The call id comes in through the fragment arguments, and the user token
 * is read when a rating is clicked. A rating goes out as a GoodBadRateRequest on one loader id
 * through the ServerRequest made in onAttach. The reply comes back through parseResponse and
 * receiveResponse. Every reply, success or failure, destroys the loader and closes the dialog.
 */
package us.dalsano.chat.call;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.ServerRequest;
import us.dalsano.chat.connection.request.GoodBadRateRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.response.GoodBadRateResponse;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

public class GoodBadCallDialogFragment extends BaseDialogFragment implements View.OnClickListener, ResponseReceiver {
    /**
     * Argument key under which newInstance stores the call id and initData reads it back.
     */
    private static final String KEY_CALL_ID = "key.call.id";
    /**
     * One loader id serves both ratings, so parseResponse and handleGoodBadResponse can recognise
     * the review request and tear it down.
     */
    private static final int LOADER_REVIEW_CALL = 9001;
    /**
     * Rating values sent as the request's type: a good click sends 1 and a bad click sends 2.
     */
    private static final int TYPE_GOOD = 1;
    private static final int TYPE_BAD = 2;
    private String mCallId;
    private ServerRequest mServerRequest;

    public static GoodBadCallDialogFragment newInstance(String callId) {
        Bundle bundle = new Bundle();
        GoodBadCallDialogFragment fragment = new GoodBadCallDialogFragment();
        bundle.putString(KEY_CALL_ID, callId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The request helper is built here, so restartRequestServer works only after the fragment
        // is attached. It reports results back to this fragment as the ResponseReceiver.
        mServerRequest = new ServerRequest(getLoaderManager(), getActivity(), this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_good_bad_call;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btnBadRate).setOnClickListener(this);
        view.findViewById(R.id.btnGoodRate).setOnClickListener(this);
        // onStart turns off cancelling, so this view is how the user closes the dialog without
        // rating.
        view.findViewById(R.id.textView3).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            // Without arguments, mCallId stays null and is passed to the rating request as null.
            mCallId = getArguments().getString(KEY_CALL_ID);
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void startRequest(int loaderId) {

    }

    private void requestReviewCall(int type) {
        // The token is read at click time and sent along with the call id and the rating type.
        String token = UserPreferences.getInstance().getToken();
        restartRequestServer(LOADER_REVIEW_CALL, new GoodBadRateRequest(token, mCallId, type));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBadRate:
                requestReviewCall(TYPE_BAD);
                break;
            case R.id.btnGoodRate:
                requestReviewCall(TYPE_GOOD);
                break;

            case R.id.textView3:
                dismiss();
                break;
        }
        // A rating click leaves the dialog open until its response has been handled.
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // Only the review loader yields a parsed response; any other id returns null.
        switch (loaderID) {
            case LOADER_REVIEW_CALL:
                return new GoodBadRateResponse(data);
        }
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Any non-zero code counts as a failure: an alert shows the code, the loader is destroyed
        // and the dialog closes without reaching the success path.
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            getLoaderManager().destroyLoader(loader.getId());
            dismiss();
            return;
        }
        if (response instanceof GoodBadRateResponse) {
            handleGoodBadResponse((GoodBadRateResponse) response);
        }
    }

    private void handleGoodBadResponse(GoodBadRateResponse response) {
        // Only the review loader is torn down here; the response code is logged and the dialog
        // is closed.
        getLoaderManager().destroyLoader(LOADER_REVIEW_CALL);
        LogUtils.d("gggg", "" + response.getCode());
        dismiss();
    }

    public void restartRequestServer(int loaderID, RequestParams data) {
        mServerRequest.restartLoader(loaderID, 1, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog fills the screen in both dimensions, and neither an outside touch nor the
        // back key dismisses it. These settings apply only when the dialog has a window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }

    }
}
