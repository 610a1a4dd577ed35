/*
 * Shows a confirmation screen for deactivating the account. "No" navigates back, and "yes" sends a
 * deactivate request through a ServerRequest loader under one fixed loader id. When the loader
 * delivers, the fragment maps that id to a DeactivateAccountResponse, dismisses the progress
 * dialog and checks the result code. Code 0 clears the login, preference flags, tutorials and the
 * time-limited offer, runs the host activity's logout task and opens the sign-up screen. Any other
 * code shows an error dialog.
 */
package us.dalsano.chat.ui.settings.deactivate_account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.base.adjust.AdjustSdk;
import com.facebook.login.LoginManager;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.ServerRequest;
import us.dalsano.chat.connection.request.DeactivateAccountRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.response.DeactivateAccountResponse;
import us.dalsano.chat.status.StatusController;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.account.SignUpActivity;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.settings.OnLogoutTask;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class DeactivateAccountFragment extends BaseFragment implements ResponseReceiver {

    /**
     * Both parseResponse and receiveResponse switch on this id to decide which response type to
     * build and handle.
     */
    public static final int LOADER_ID_DEACTIVATE_ACCOUNT = 5700;

    private ServerRequest serverRequest;
    private OnLogoutTask mLogoutTask;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before any click reaches requestServer; passing this
        // fragment as the receiver routes parseResponse and receiveResponse callbacks back here.
        serverRequest = new ServerRequest(getLoaderManager(), getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_deactivate_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OnLogoutTask, or this cast throws ClassCastException
        // when the view is created.
        mLogoutTask = (OnLogoutTask) getActivity();
        initView(view);
    }

    private void initView(View view) {
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while the request runs; only
        // receiveResponse dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.waiting));

        Button noButton = view.findViewById(R.id.bt_fragment_deactivate_account_confirm_no);
        TextView yesView = view.findViewById(R.id.bt_fragment_deactivate_account_confirm_yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationManager.goBack();
            }
        });
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeactivate();
            }
        });
    }

    private void requestDeactivate() {
        // Builds the request from the stored user token, with an empty string as the second
        // argument.
        DeactivateAccountRequest request
                = new DeactivateAccountRequest(UserPreferences.getInstance().getToken(), "");
        requestServer(LOADER_ID_DEACTIVATE_ACCOUNT, request);
    }

    @Override
    protected void requestServer(int loaderId, RequestParams data) {
        // Starts the loader for this id with the request data; the result comes back through
        // parseResponse and then receiveResponse.
        serverRequest.initLoader(loaderId, 1, data);
    }

    @Override
    public void startRequest(int loaderId) {

    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // Only the deactivate id yields a response object; any other id falls through and returns
        // null.
        switch (loaderID) {
            case LOADER_ID_DEACTIVATE_ACCOUNT:
                return new DeactivateAccountResponse(data);

        }
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Close waiting progress
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Guards against a detached fragment, a missing loader or a null response; in that case
        // nothing is handled and the state is only logged.
        if (getActivity() != null && (loader != null) && (response != null)) {
            switch (loader.getId()) {
                case LOADER_ID_DEACTIVATE_ACCOUNT:
                    // The cast relies on parseResponse having built a DeactivateAccountResponse
                    // for this same id.
                    handleDeactivateAccountResponse((DeactivateAccountResponse) response);
                    break;

            }
            LogUtils.d("BaseFragment", "receiveResponse Ended (2)");
        } else {
            LogUtils.d("BaseFragment", String.format("Parent Activity: %s, Loader: %s, Response: %s", getActivity(), loader, response));
            LogUtils.d("BaseFragment", "receiveResponse Ended (1)");
        }
    }

    private void handleDeactivateAccountResponse(DeactivateAccountResponse response) {
        // Code 0 is treated as success; any other code is passed as it stands to the error dialog.
        if (response.getCode() == 0) {
            // Logout facebook
            LoginManager.getInstance().logOut();

            UserPreferences userPreferences = UserPreferences.getInstance();
            // Clearing the token first means later requests no longer carry the deactivated
            // account's credentials.
            userPreferences.saveToken(null);
            // Remove flag check cm code when user logout.
            Preferences.getInstance().saveCheckCMCode(false);
            Preferences.getInstance().saveShowDialog(false);

            Preferences.getInstance().saveshowPopupCreditCard(false);

            AdjustSdk.trackUserDeactivate();
            userPreferences.setShowProfileTutorialPart1(false);
            userPreferences.setShowProfileTutorialPart2(false);
            userPreferences.setShowMatchedTutorial(false);
            userPreferences.setShowMomentTutorial(false);
            userPreferences.setShowNewsTutorial(false);
            userPreferences.setIsHideTimeLimitedOffer(false);
            Preferences.getInstance().setTimeLimitedOffer(0);
            // The countdown timer is a static field shared with MainFragment, so it is cancelled
            // here to stop it from running after the account is gone.
            if(MainFragment.timeLimitedOfferCountDownTimer!=null) MainFragment.timeLimitedOfferCountDownTimer.cancel();

            // Clear all message in status controller
            StatusController.getInstance(getActivity()).clearAllMsg();

            // Runs the host activity's logout work before this screen leaves.
            mLogoutTask.executeLogoutTask();

            // Goto sign in screen
            Intent intent = new Intent(getActivity(), SignUpActivity.class);
            // CLEAR_TOP together with finishing the current activity keeps the user from
            // navigating back into the settings screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
        }
        LogUtils.d("BaseFragment", "handleDeactivateAccountResponse Ended");
    }

    /**
     * Nothing is held from the loader's result, so there is nothing to release on reset.
     */
    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }
}
