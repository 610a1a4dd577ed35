/*
 * Runs the settings screen. It wires rows and switches to handlers that open other screens, save
 * the sound and vibration choices in UserPreferences, open the store page, or send server requests
 * for logout and the join-ranking setting. Requests go out through restartRequestServer under one
 * of three loader ids. parseResponse maps each id to a response type, and receiveResponse acts on
 * the result. The join-ranking status is fetched once the activity is created, after initView has
 * bound the switch that the reply updates. Logout asks for confirmation in a dialog and shows a
 * progress dialog while it runs; on success it hands off to the host activity and returns to
 * sign-up.
 */
package us.dalsano.chat.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.JoinRankingRequest;
import us.dalsano.chat.connection.request.LogoutRequest;
import us.dalsano.chat.connection.response.GetJoinRankingResponse;
import us.dalsano.chat.connection.response.JoinRankingStatusResponse;
import us.dalsano.chat.connection.response.LogoutResponse;
import us.dalsano.chat.ui.account.ChangePasswordActivity;
import us.dalsano.chat.ui.account.SignUpActivity;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.NavigationBar;
import us.dalsano.chat.ui.settings.OnLogoutTask;
import us.dalsano.chat.ui.settings.OnlineAlertFragment;
import us.dalsano.chat.ui.settings.blocked_list.BlockedUsersFragment;
import us.dalsano.chat.ui.settings.deactivate_account.DeactivateAccountFragment;
import us.dalsano.chat.ui.settings.delete_account.DeleteAccountConfirmFragment;
import us.dalsano.chat.ui.settings.notification_setting.NotificationSettingFragment;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Serves as its own click, navigation, confirm-dialog, switch and server-response listener, so
 * each callback below dispatches on a view id or a loader id.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        NavigationBar.OnNavigationClickListener,
        ResponseReceiver,
        CustomConfirmDialog.OnButtonClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    // UI
    private RelativeLayout mtbrChangePassword;
    private RelativeLayout mtbrBlockedUsers;
    private RelativeLayout mtbrdeleteAccount;
    private RelativeLayout mtbrDeactivateAccount;
    private RelativeLayout mtbrRateApplication;
    private RelativeLayout mllNotification;
    private RelativeLayout relSettingJoinRanking;

    private TextView mTextViewTermsOfService;
    private TextView mTextViewPrivacyPolicy;
    private TextView mTextViewTermsOfUse;
    private SwitchCompat switchSound;
    private SwitchCompat switchVibration;
    /**
     * Driven by a click listener rather than the checked-change listener, so calling setChecked on
     * it from a status reply does not send a join request back.
     */
    private SwitchCompat switchJoinRanking;
    // LOADER ID
    private static final int LOADER_LOGOUT_ID = 1;

    /**
     * Loader ids double as request kinds: parseResponse picks the response class from them, and
     * startRequest shows a progress dialog only for LOADER_LOGOUT_ID (1).
     */
    private static final int LOADER_GET_JOIN_RANKING_ID = 2;
    private static final int LOADER_JOIN_RANKING_ID = 3;

    private OnLogoutTask mLogoutTask;
    /**
     * Created only in startRequest for a logout; any response that arrives later dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Built on the first Log out tap and reused for every tap after that.
     */
    private CustomConfirmDialog confirmDialogLogout;
    /**
     * Set in initView from the host activity; executeRateApplication builds the fallback store
     * link from it.
     */
    private String mPackageName = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnLogoutTask, or this cast throws ClassCastException on
        // attach; the reference is used after a successful logout.
        mLogoutTask = (OnLogoutTask) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Runs after onViewCreated, so the switch that the status reply updates already exists when
     * the fetch starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetNavigationBar();
        getJoinRankingStatus();
    }

    /**
     * Looks up every row and switch, attaches the listeners, loads the saved sound and vibration
     * state and fills in the version text. A NameNotFoundException from the package lookup is
     * caught and leaves the version text unset.
     */
    private void initView(View view) {
        try {
            mllNotification = (RelativeLayout) view.findViewById(R.id.tr_settings_chat_and_notifications_notifications);

            switchSound = (SwitchCompat) view.findViewById(R.id.sc_settings_chat_and_notifications_sound_on);
            switchVibration = (SwitchCompat) view.findViewById(R.id.sc_settings_chat_and_notifications_vibration_on);
            switchJoinRanking = (SwitchCompat) view.findViewById(R.id.sw_setting_join_ranking);

            mtbrChangePassword = (RelativeLayout) view.findViewById(R.id.fragment_settings_tbr_change_password);
            mtbrBlockedUsers = (RelativeLayout) view.findViewById(R.id.fragment_settings_tbr_blocked_users);
            mtbrdeleteAccount = (RelativeLayout) view.findViewById(R.id.fragment_settings_tbr_delete_account);
            mtbrDeactivateAccount = (RelativeLayout) view.findViewById(R.id.fragment_settings_tbr_deactivate_account);
            mtbrRateApplication = (RelativeLayout) view.findViewById(R.id.fragment_settings_tbr_rate_application);
            mTextViewTermsOfService = (TextView) view.findViewById(R.id.tv_settings_terms_of_service_terms_of_service);
            mTextViewPrivacyPolicy = (TextView) view.findViewById(R.id.tv_settings_terms_of_service_privacy_policy);
            mTextViewTermsOfUse = (TextView) view.findViewById(R.id.tv_settings_terms_of_service_terms_of_use);
            relSettingJoinRanking = (RelativeLayout) view.findViewById(R.id.rel_setting_join_ranking);

            view.findViewById(R.id.online_alert).setOnClickListener(this);
            view.findViewById(R.id.tv_settings_price).setOnClickListener(this);
            view.findViewById(R.id.tv_settings_faq).setOnClickListener(this);

            mtbrChangePassword.setOnClickListener(this);
            mtbrBlockedUsers.setOnClickListener(this);
            mtbrdeleteAccount.setOnClickListener(this);
            mtbrDeactivateAccount.setOnClickListener(this);
            mtbrRateApplication.setOnClickListener(this);
            // Listeners are attached before the saved state is applied below, so a setChecked that
            // changes a switch reports through onCheckedChanged and writes the same value back to
            // UserPreferences.
            switchSound.setOnCheckedChangeListener(this);
            switchVibration.setOnCheckedChangeListener(this);

            // The request uses the state after the tap: turning the switch on sends 1, and turning
            // it off sends 0, through requestJoinRanking.
            switchJoinRanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestJoinRanking(switchJoinRanking.isChecked());
                }
            });

            mTextViewTermsOfService.setOnClickListener(this);
            mTextViewPrivacyPolicy.setOnClickListener(this);
            mTextViewTermsOfUse.setOnClickListener(this);

            final UserPreferences userPreferences = UserPreferences.getInstance();

            // NOTIFICATION
            switchSound.setChecked(userPreferences.isSoundOn());
            switchVibration.setChecked(userPreferences.isVibration());
            mllNotification.setOnClickListener(this);

            // The join-ranking row is shown only when the stored user type is 0; otherwise it is
            // removed from the layout.
            relSettingJoinRanking.setVisibility(UserPreferences.getInstance().getUserType() == 0 ? View.VISIBLE : View.GONE);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                mPackageName = activity.getPackageName();
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(mPackageName, 0);
                TextView versionTextView = (TextView) view.findViewById(R.id.tv_settings_terms_of_service_version);
                String versionFormat = getString(R.string.settings_terms_of_service_version);
                // The text is set only when the view, the format string and the package's
                // versionName all exist, but the version shown comes from
                // Utility.getAppVersionName.
                if (versionTextView != null && versionFormat != null
                        && pInfo != null && pInfo.versionName != null) {
                    versionTextView.setText(String.format(versionFormat,
                            Utility.getAppVersionName(mAppContext)));
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard closes whenever this screen pauses, for example when a row opens another
        // screen.
        Utility.hideSoftKeyboard(baseFragmentActivity);
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        // Without a bar there is nothing to set, so the method stops after the base reset.
        if (getNavigationBar() == null) {
            return;
        }

        getNavigationBar().setNavigationLeftLogo(R.drawable.nav_menu);
        getNavigationBar().setNavigationRightTitle(R.string.logout);
        getNavigationBar().setCenterTitle(R.string.settings);
        getNavigationBar().setShowUnreadMessage(false);
    }

    /** The bar's "Log out" is this page's own: it goes with the page's view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearNavigationRightTitle(R.string.logout);
    }

    /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view id. One row starts ChangePasswordActivity and the rate
        // row opens the store. The rest replace this fragment with another screen; most pass a
        // back-stack tag, while the online alert screen is replaced without one.
        switch (v.getId()) {
            case R.id.fragment_settings_tbr_change_password:
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.fragment_settings_tbr_blocked_users:
                replaceFragment(new BlockedUsersFragment(), "settings_blocked_users");
                break;

            case R.id.online_alert:
                replaceFragment(new OnlineAlertFragment());
                break;

            case R.id.tr_settings_chat_and_notifications_notifications:
                replaceFragment(new NotificationSettingFragment(), "backstack_frg");
                break;

            case R.id.fragment_settings_tbr_delete_account:
                replaceFragment(new DeleteAccountConfirmFragment(), "settings_delete_account_confirm");
                break;

            case R.id.fragment_settings_tbr_deactivate_account:
                replaceFragment(new DeactivateAccountFragment(), "settings_deactivate_account");
                break;

            case R.id.fragment_settings_tbr_rate_application:
                executeRateApplication();
                break;

            case R.id.tv_settings_terms_of_service_terms_of_service:
                replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_TERM_OF_SERVICE), "backstack_frg");
                break;

            case R.id.tv_settings_price:
                replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_PRICE), "backstack_frg");
                break;

            case R.id.tv_settings_faq:
                replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_FAQ), "backstack_frg");
                break;

            case R.id.tv_settings_terms_of_service_privacy_policy:
                replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_PRIVACY_POLICY),
                        "backstack_frg");
                break;

            case R.id.tv_settings_terms_of_service_terms_of_use:
                replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_TERM_OF_USE),
                        "backstack_frg");
                break;

            default:
                break;
        }
    }

    /**
     * Log out in the bar first asks for confirmation; onYesClick then sends the logout request.
     */
    @Override
    public void onNavigationRightClick(View view) {
        if (confirmDialogLogout == null) {
            String title = getString(R.string.settings_logout_dialog_title);
            String content = getString(R.string.settings_logout_dialog_content);
            confirmDialogLogout = new CustomConfirmDialog(getActivity(), title, content, true);
            confirmDialogLogout.setOnButtonClick(this);
        }

        confirmDialogLogout.show();
    }

    /**
     * Only the logout request blocks the screen, with an indeterminate progress dialog that cannot
     * be cancelled; the ranking loaders run without one.
     */
    @Override
    public void startRequest(int loaderId) {
        switch (loaderId) {
            case LOADER_LOGOUT_ID:
                mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.logout), true, false);
                break;
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {

        // Removes the finished loader so LoaderManager does not deliver this result again.
        getLoaderManager().destroyLoader(loader.getId());

        // Dismissed before the null check, so a request that ends with no response still clears
        // the logout progress.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (response == null) {
            return;
        }

        // The alert is given the response code for every non-null response before the result is
        // handled; it shows nothing for success.
        ErrorApiDialog.showAlert(getActivity(), R.string.common_app_name, response.getCode());

        // Code 0 counts as success. A LogoutResponse ends the session and a
        // JoinRankingStatusResponse sets the switch, while a GetJoinRankingResponse from a toggle
        // needs nothing more.
        if (response.getCode() == 0) {

            if (response instanceof LogoutResponse) {
                // The local logout work is handed to the host activity before this screen is left.
                mLogoutTask.executeLogoutTask();

                Toast.makeText(getActivity(), R.string.logout_success, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                // CLEAR_TOP removes the activities above an existing SignUpActivity in the task,
                // and finish() closes the current host.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } else if(response instanceof JoinRankingStatusResponse){
                JoinRankingStatusResponse jrsResponse = (JoinRankingStatusResponse) response;
                switchJoinRanking.setChecked(jrsResponse.isAgreeRanking());
            }
        }
    }

    /**
     * Maps the loader id to a response type: 1 gives LogoutResponse, 2 gives
     * JoinRankingStatusResponse and 3 gives GetJoinRankingResponse. Any other id gives null, which
     * receiveResponse ignores after dismissing the dialog.
     */
    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        if (loaderId == LOADER_LOGOUT_ID) {
            return new LogoutResponse(data);
        } else if(loaderId == LOADER_GET_JOIN_RANKING_ID){
            return new JoinRankingStatusResponse(data);
        } else if(loaderId == LOADER_JOIN_RANKING_ID){
            return new GetJoinRankingResponse(data);
        }
        return null;
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    /**
     * Only the confirm button of the logout dialog is wired to this fragment, so this is the
     * single path into logout.
     */
    @Override
    public void onYesClick() {
        logout();
    }

    /**
     * Sends the session token together with the stored FCM token under loader id 1.
     */
    private void logout() {
        String token = UserPreferences.getInstance().getToken();
        String fcmToken = Preferences.getInstance().getFCMToken();
        restartRequestServer(LOADER_LOGOUT_ID, new LogoutRequest(token, fcmToken));
    }

    private void executeRateApplication() {
        String updateLink = Preferences.getInstance().getUpgradeLink();
        if (TextUtils.isEmpty(updateLink) || updateLink.contains("http://google.com")) {
            updateLink = "market://details?id=" + mPackageName;
        }
        LogUtils.e(TAG, updateLink);
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(updateLink));
            // If no app can open the link, the ActivityNotFoundException is caught and only
            // logged.
            startActivity(rateIntent);

        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Saves sound and vibration as soon as either changes; the join-ranking case passes the new
     * state on to requestJoinRanking.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserPreferences preferences = UserPreferences.getInstance();
        switch (buttonView.getId()) {
            case R.id.sc_settings_chat_and_notifications_sound_on:
                preferences.saveSoundOn(isChecked);
                break;
            case R.id.sc_settings_chat_and_notifications_vibration_on:
                preferences.saveVibration(isChecked);
                break;
            case R.id.sw_setting_join_ranking:
                requestJoinRanking(isChecked);
                break;
        }
    }

    /**
     * A JoinRankingRequest built without a value asks for the current state, and the reply is
     * parsed as JoinRankingStatusResponse.
     */
    private void getJoinRankingStatus(){
        restartRequestServer(LOADER_GET_JOIN_RANKING_ID, new JoinRankingRequest());
    }

    /**
     * Maps the boolean to the 1 or 0 that the request carries; loader 3 parses the reply as
     * GetJoinRankingResponse.
     */
    private void requestJoinRanking(boolean isJoinRanking){
        restartRequestServer(LOADER_JOIN_RANKING_ID, new JoinRankingRequest(isJoinRanking ? 1 : 0));
    }
}
