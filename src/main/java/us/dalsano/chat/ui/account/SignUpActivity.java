/*
 * Runs the app's entry screen, where the user picks a viewer or performer role and then chooses
 * email login, profile registration or a Facebook login, over a looping background video and a
 * terms and policy notice with tappable links. Each server call goes through restartRequestServer
 * with one of the loader ids below. parseResponse turns that id into a typed response,
 * startRequest shows a shared progress dialog for most ids, and receiveResponse dismisses it and
 * hands the response to one handler per id. The Facebook path runs through a storage permission
 * check, the LoginManager callback, a Graph "me" request and parseFacebookData, then the server
 * login. The user field and userType are shared by the role toggles, the external-login results
 * and the response handlers.
 */
package us.dalsano.chat.ui.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.ArraySet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.base.adjust.AdjustSdk;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewActivity;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckCMCodeRequest;
import us.dalsano.chat.connection.request.GetRegionListRequest;
import us.dalsano.chat.connection.request.InstallCountRequest;
import us.dalsano.chat.connection.request.LoginByFacebookRequest;
import us.dalsano.chat.connection.request.LoginByFamuRequest;
import us.dalsano.chat.connection.request.LoginByMocomRequest;
import us.dalsano.chat.connection.response.CheckCMCodeResponse;
import us.dalsano.chat.connection.response.GetRegionListResponse;
import us.dalsano.chat.connection.response.GetUserStatusResponse;
import us.dalsano.chat.connection.response.InstallCountResponse;
import us.dalsano.chat.connection.response.LoginResponse;
import us.dalsano.chat.entity.User;
import us.dalsano.chat.service.DataFetcherService;
import us.dalsano.chat.ui.BaseFragmentActivity;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.profile.LandingPageActivity;
import us.dalsano.chat.ui.task.GetGpsAdidTask;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.preferece.GoogleReviewPreference;
import us.dalsano.chat.util.preferece.LocationPreferences;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Acts as the click listener for the four entry buttons, as the receiver of the loader responses
 * it requests, and as the checked-change listener that keeps the two role radio buttons mutually
 * exclusive.
 */
public class SignUpActivity extends BaseFragmentActivity
        implements View.OnClickListener, ResponseReceiver, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SignUpActivity";
    /**
     * Each id is both the loader id passed to restartRequestServer and the case key in
     * parseResponse, startRequest and receiveResponse, so the values must stay distinct.
     */
    protected static final int LOADER_LOGIN_FACEBOOK = 0;
    protected static final int LOADER_LOGIN_MOCOM = 1;
    protected static final int LOADER_LOGIN_FAMU = 2;
    private static final int LOADER_INSTALL_COUNT = 3;
    private static final int LOADER_CHECK_CM_CODE = 4;
    private static final int LOADER_REQUEST_REGION_LIST = 5;
    public static final String EXTRA_USER_DATA = "extra_user_data";
    /**
     * onActivityResult reads "mocom_id" or "famu_id" only for a result with this request code and
     * RESULT_OK.
     */
    private static final int REQUEST_LOGIN_BY_ANOTHER_SYS = 10;
    private VideoView videoView;
    CallbackManager callbackManager;
    /**
     * Created in onCreate with the viewer type, then updated by the role toggles, by the
     * external-login ids and by parseFacebookData. It is passed to ProfileRegisterActivity when a
     * login response has code 10.
     */
    private User user;
    private ProgressDialog progressDialog;

    private TextView tvTerms;
    private RadioButton btnViewer;
    private RadioButton btnPerformer;
    private TextView tvViewer;
    private TextView tvPerformer;
    private TextView tvAccDes;
    /**
     * Set by requestCheckCMCode and cleared by handleCheckCMCode, so a second sign-up tap while a
     * check is pending sends no new request.
     */
    private boolean isCheckingCMCode;

    private static final String TERMS = "Terms";
    private static final String POLICY = "Privacy Policy";
    /**
     * onCheckedChanged writes 1 for the viewer button and 0 for the performer button.
     * ProfileRegisterActivity.start receives this value after a successful external login.
     */
    private int userType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad id is fetched in the background only while no value is stored.
        if (TextUtils.isEmpty(Preferences.getInstance().getGpsAdId())) {
            new GetGpsAdidTask().execute();
        }
        setContentView(R.layout.activity_signup);
        DataFetcherService.startLoadDirtyWord(this);

        // The user must exist before initView, because initView checks the viewer button. That
        // fires onCheckedChanged, which writes to user and tvAccDes.
        user = new User();
        user.setUserType(userType);
        initView();
        // initData runs after initView because it uses videoView, which initView looks up.
        initData();
    }

    @Override
    protected boolean isActionbarShowed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The install count is reported on every resume until handleInstallCountResponse gets code
        // 0 and stores the installed flag.
        if (!Preferences.getInstance().isInstall()) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            InstallCountRequest installCountRequest = new InstallCountRequest(androidId);
            restartRequestServer(LOADER_INSTALL_COUNT, installCountRequest);
        }
        // Restarts the video that onPause paused. The null check covers a resume before the view
        // has been found.
        if (videoView != null) {
            videoView.resume();
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // An "act" extra of "close" calls the base back behaviour directly, which skips the
            // exit confirmation in this class's onBackPressed.
            if (intent.hasExtra("act")) {
                String act = intent.getStringExtra("act");
                if (act.equals("close")) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 is the one the Facebook button passes when storage permission is missing.
        // Once the permission is granted, the Facebook login starts with the same read permissions
        // as the button.
        if (requestCode == 4) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LoginManager.getInstance().logInWithReadPermissions(this,
                                Arrays.asList("public_profile", "email"));
                    }
                }
            }
        } else if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int grantResult = grantResults[i];
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK result has to go through callbackManager so the callback registered in
        // initData fires. callbackManager is created in initData, which runs from onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty mocom id is used before the famu id. If both are empty, nothing is sent. The
        // id is stored on user so the handler can save it under the matching preference key.
        if (requestCode == REQUEST_LOGIN_BY_ANOTHER_SYS && resultCode == RESULT_OK) {
            String mocomId = data.getStringExtra("mocom_id");
            String famuId = data.getStringExtra("famu_id");
            if (!TextUtils.isEmpty(mocomId)) {
                restartRequestServer(LOADER_LOGIN_MOCOM, new LoginByMocomRequest(mocomId));
                user.setAnotherSystemId(mocomId);
            } else if (!TextUtils.isEmpty(famuId)) {
                restartRequestServer(LOADER_LOGIN_FAMU, new LoginByFamuRequest(famuId));
                user.setAnotherSystemId(famuId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // have to close DialogProgress if it is displaying
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Back does not leave at once: a yes/no dialog asks first, and a "no" answer keeps the
        // activity open.
        CustomConfirmDialog confirmDialog = new CustomConfirmDialog(this, null, getString(R.string.message_end_app),
                true);

        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SignUpActivity.super calls the base back behaviour. Calling this class's
                        // onBackPressed would just open the dialog again.
                        SignUpActivity.super.onBackPressed();
                    }
                });
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_no),
                (DialogInterface.OnClickListener) null);
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Runs before every click branch, including unknown ids, so stored authentication data and
        // any home page URL are cleared before a new login or registration begins.
        clearPreviousData();
        switch (v.getId()) {
            case R.id.btn_login:
                startCustomeActivityForResult(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_sign_up:
                // Both sign-up buttons start the CM code check. requestCheckCMCode ignores the
                // call while a check is pending.
                requestCheckCMCode();
                userType = 1;
                ProfileRegisterActivity.start(this, 1);
                break;
            case R.id.activity_signup_connect_fb:
                // Storage permission must be granted before the Facebook login starts. Otherwise
                // it is requested with code 4, and onRequestPermissionsResult starts the login
                // after a grant.
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionGrant.checkSelfPermission(this, permissions)) {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                } else {
                    PermissionGrant.verify(this, permissions, 4);
                }

                break;

            case R.id.btn_sign_up_performer:
                requestCheckCMCode();
                userType = 0;
                startActivity(new Intent(this, LandingPageActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        super.receiveResponse(loader, response);
        // Dismissed for every response, including the region list, which never shows the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        switch (loader.getId()) {
            case LOADER_LOGIN_FAMU:
            case LOADER_LOGIN_MOCOM:
                // The cast relies on parseResponse having built a LoginResponse for these ids. The
                // id is passed on so the handler knows which external id key to save.
                handleLoginOtherSystemResponse(loader.getId(), (LoginResponse) response);
                break;

            case LOADER_LOGIN_FACEBOOK:
                handleLoginFacebookResponse((LoginResponse) response);
                break;

            case LOADER_INSTALL_COUNT:
                handleInstallCountResponse(response);
                break;

            case LOADER_CHECK_CM_CODE:
                // The CM code loader, unlike the others, is destroyed here before its response is
                // handled.
                getLoaderManager().destroyLoader(loader.getId());
                handleCheckCMCode((CheckCMCodeResponse) response);
                break;
            case LOADER_REQUEST_REGION_LIST:
                handleRegionResponse((GetRegionListResponse) response);
                break;
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        // Maps each loader id to the response class that parses its data. Any id not listed
        // returns null.
        switch (loaderId) {
            case 8888:
                return new GetUserStatusResponse(data);
            case 1000:
            // Ids 1000 and 8888 are parsed here, but receiveResponse in this class has no case for
            // them.
            case LOADER_LOGIN_FACEBOOK:
            case LOADER_LOGIN_MOCOM:
            case LOADER_LOGIN_FAMU:
                return new LoginResponse(data);
            case LOADER_INSTALL_COUNT:
                return new InstallCountResponse(data);
            case LOADER_CHECK_CM_CODE:
                return new CheckCMCodeResponse(data);
            case LOADER_REQUEST_REGION_LIST:
                return new GetRegionListResponse(data);
            default:
                break;
        }
        return null;
    }

    @Override
    public void startRequest(int loaderId) {
        // Only these five ids show the waiting dialog. The region list loads without one. The
        // dialog is created once and reused across requests.
        switch (loaderId) {
            case LOADER_INSTALL_COUNT:
            case LOADER_CHECK_CM_CODE:
            case LOADER_LOGIN_FACEBOOK:
            case LOADER_LOGIN_MOCOM:
            case LOADER_LOGIN_FAMU:
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.waiting));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Checking one button unchecks the other, and that fires this listener again with isChecked
     * false. For example, a tap on performer sets userType to 0, sets the alpha to 1 and unchecks
     * viewer. The viewer branch then runs with false: it dims viewer to 0.5 and calls
     * setChecked(true) on performer, which is already checked and so does not fire again. Only the
     * checked branch changes userType and the description text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btn_viewer) {
            if (isChecked) {
                userType = 1;
                user.setUserType(userType);
                tvAccDes.setText(getString(R.string.signup_acc_des_viewer));
            }
            btnViewer.setAlpha(isChecked ? 1.0f : 0.5f);
            btnPerformer.setChecked(!isChecked);
            setTextRoleState(tvViewer, isChecked);
        } else {
            if (isChecked) {
                userType = 0;
                user.setUserType(userType);
                tvAccDes.setText(getString(R.string.signup_acc_des_performer));
            }
            btnPerformer.setAlpha(isChecked ? 1.0f : 0.5f);
            btnViewer.setChecked(!isChecked);
            setTextRoleState(tvPerformer, isChecked);
        }
    }

    private void handleInstallCountResponse(Response data) {
        // A non-zero code leaves the flag unset, so the next onResume sends the install count
        // again.
        if (data.getCode() != 0) {
            return;
        }
        // save flag installed
        Preferences.getInstance().saveIsInstalled();
    }

    /**
     * Code 10 saves the external id and opens registration with the prefilled user. Code 0 stores
     * the session and moves on. Any other code shows an error dialog. Any loader id other than the
     * mocom one is treated as famu.
     */
    private void handleLoginOtherSystemResponse(int loaderId, LoginResponse response) {
        if (response == null) {
            return;
        }
        if (response.getCode() == 10) {
            UserPreferences instance = UserPreferences.getInstance();
            if (loaderId == LOADER_LOGIN_MOCOM) {
                instance.saveMocomId(user.getAnotherSystemId());
            } else {
                instance.saveFamuId(user.getAnotherSystemId());
            }

            startRegisterActivity(user);
        } else if (response.getCode() == 0) {
            AuthenticationData data = response.getAuthenticationData();
            // Save the successful login data
            UserPreferences instance = UserPreferences.getInstance();
            // Session data, time and point settings and the relogin time are saved before the next
            // screen starts, so that screen can read them.
            instance.saveSuccessLoginData(data, true);

            Preferences preferences = Preferences.getInstance();
            // Save user login information
            preferences.saveTimeSetting(data);
            preferences.savePointSetting(data);
            preferences.saveTimeRelogin(System.currentTimeMillis());
            // Save Mocom|Famu Id
            if (loaderId == LOADER_LOGIN_MOCOM) {
                instance.saveMocomId(user.getAnotherSystemId());
            } else {
                instance.saveFamuId(user.getAnotherSystemId());
            }

            // A getFinishRegister value of 0 sends the user to profile registration with the
            // chosen role. Any other value opens MainActivity.
            if (instance.getFinishRegister() == 0) {
                ProfileRegisterActivity.start(this, userType);
            } else {
                startCustomeActivityForResult(new Intent(this, MainActivity.class));
            }

            // The activity finishes after either next screen is started, so back does not return
            // to sign-up.
            customeFinishActivity();
        } else {
            ErrorApiDialog.showAlert(SignUpActivity.this, R.string.common_error, response.getCode());
        }
    }

    /**
     * Follows the same code 10, code 0 and error split as the external-id handler. On success it
     * stores the session through AuthenticationUtil and also saves three flags from the response
     * into GoogleReviewPreference.
     */
    private void handleLoginFacebookResponse(LoginResponse loginResponse) {
        if (loginResponse == null) {
            return;
        }

        if (loginResponse.getCode() == 10) {
            // anotherSystemId here is the Facebook id that parseFacebookData put on user before
            // the login request was sent.
            UserPreferences.getInstance().saveFacebookId(user.getAnotherSystemId());
            startRegisterActivity(user);
        } else if (loginResponse.getCode() == 0) {
            UserPreferences instance = UserPreferences.getInstance();
            // Save user data for another system
            instance.saveFacebookId(user.getAnotherSystemId());

            AuthenticationUtil.saveAuthenticationSuccessData(loginResponse.getAuthenticationData(), true);

            GoogleReviewPreference prefs = new GoogleReviewPreference();
            prefs.saveTurnOffVersion(loginResponse.getSwitchBrowserVersion());
            prefs.saveEnableGetFreePoint(loginResponse.isEnableGetFreePoint());
            prefs.saveIsTurnOffUserInfo(loginResponse.isTurnOffUserInfo());

            if (instance.getFinishRegister() == 0) {
                ProfileRegisterActivity.start(this, userType);
            } else {
                startCustomeActivityForResult(new Intent(this, MainActivity.class));
            }

            customeFinishActivity();
        } else {
            ErrorApiDialog.showAlert(SignUpActivity.this, R.string.common_error, loginResponse.getCode());
        }
    }


    /**
     * The pending flag is cleared first so a later tap can check again. The AdjustSdk event fires
     * when the request fails or no CM code exists, and the checked flag is saved in every case.
     */
    private void handleCheckCMCode(CheckCMCodeResponse response) {
        isCheckingCMCode = false;
        if (response.getCode() != 0 || !response.isCMCodeExisted()) {
            AdjustSdk.trackRegisterADUser();
        }
        Preferences.getInstance().saveCheckCMCode(true);
    }

    /**
     * Public, and also run at the start of every onClick.
     */
    public void clearPreviousData() {
        AuthenticationUtil.clearAuthenticationData();
        Preferences mPref = Preferences.getInstance();
        if (!TextUtils.isEmpty(mPref.getHomePageUrl())) {
            mPref.removeHomePageUrl();
        }
    }

    private void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_sign_up_performer).setOnClickListener(this);
        findViewById(R.id.activity_signup_connect_fb).setOnClickListener(this);
        videoView = findViewById(R.id.video_view);

        tvTerms = findViewById(R.id.tv_terms);
        String string = getString(R.string.terms_and_privacy_policy);
        SpannableString content = new SpannableString(string);

        ClickableSpan checkTermsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan checkPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // Both resource strings must occur inside terms_and_privacy_policy. indexOf returns -1 for
        // a missing one, and setSpan does not accept a negative start. For example, with "Agree to
        // Terms and Privacy Policy" and "Terms", the span covers 9 to 14.
        int startTermsSpan = string.indexOf(getString(R.string.terms));
        int startPolicySpan = string.indexOf(getString(R.string.privacy_policy));

        content.setSpan(checkTermsClickableSpan, startTermsSpan, startTermsSpan + getString(R.string.terms).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(checkPolicyClickableSpan, startPolicySpan,
                startPolicySpan + getString(R.string.privacy_policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTerms.setText(content);
        // Without LinkMovementMethod, the TextView would not send taps to the ClickableSpans.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());


        btnViewer = findViewById(R.id.btn_viewer);
        btnPerformer = findViewById(R.id.btn_performer);
        tvViewer = findViewById(R.id.tv_viewer);
        tvPerformer = findViewById(R.id.tv_performer);
        tvAccDes = findViewById(R.id.tv_account_description);

        // The listeners must be attached before setChecked, so the initial check runs
        // onCheckedChanged. That sets the viewer role, its description and the dimmed performer
        // button.
        btnViewer.setOnCheckedChangeListener(this);
        btnPerformer.setOnCheckedChangeListener(this);
        btnViewer.setChecked(true);
    }

    private void initData() {
        // The region list is requested each time the activity is created. handleRegionResponse
        // stores it.
        loadRegionList();

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131820559");
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // A failure to start playback is only logged, so sign-up stays usable without the video.
        try {
            videoView.start();
        } catch (Exception e) {
            LogUtils.d("error ", "error media " + e.getMessage());
        }
        // Restarting on completion makes the video loop for as long as the screen is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        // Created here, and onActivityResult passes every result to it. A successful login goes on
        // to getFacebookData.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d(TAG, "Facebook login succeeded");
                getFacebookData();
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "Facebook login is cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.d(TAG, "Facebook login error: " + error.toString());
                // On an authorization error, a current access token is logged out so the SDK no
                // longer holds the session.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
    }

    /**
     * Opens the web view page chosen by the "page_type" extra. openPolicy differs only in the page
     * type.
     */
    public void openTerms() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("page_type", WebViewFragment.PAGE_TYPE_TERM_OF_SERVICE);
        startCustomeActivityForResult(intent);
    }

    public void openPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("page_type", WebViewFragment.PAGE_TYPE_PRIVACY_POLICY);
        startCustomeActivityForResult(intent);
    }

    /**
     * With a null user the registration screen opens without the EXTRA_USER_DATA extra.
     */
    private void startRegisterActivity(User user) {
        Intent intent = new Intent(this, ProfileRegisterActivity.class);
        if (user != null) {
            intent.putExtra(EXTRA_USER_DATA, user);
        }
        startCustomeActivityForResult(intent);
    }

    private void setTextRoleState(TextView view, boolean isEnabledView) {
        // The checked role gets a checkmark on its left, and 0 removes the drawable from the
        // other.
        view.setTextColor(ContextCompat.getColor(this, isEnabledView ? R.color.button_color_negative : R.color.white));
        view.setCompoundDrawablesWithIntrinsicBounds(isEnabledView ? R.drawable.ico_checkmark : 0, 0, 0, 0);
    }

    /**
     * Reads the profile of the current access token asynchronously. A non-null result is parsed
     * into user and preferences before LOADER_LOGIN_FACEBOOK is started.
     */
    public void getFacebookData() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The Graph response object can be null if the request fails; the login
                        // then stops here.
                        if (object == null) {
                            LogUtils.d(TAG, "Facebook graph request failed: " + response);
                            return;
                        }
                        LogUtils.d("devlog", "onCompleted: " + object.toString());
                        parseFacebookData(object);
                        LoginByFacebookRequest loginByFacebookRequest = new LoginByFacebookRequest();
                        // The login starts only after the profile has been parsed into user and
                        // preferences.
                        restartRequestServer(LOADER_LOGIN_FACEBOOK, loginByFacebookRequest);
                    }
                });
        Bundle parameters = new Bundle();
        // These fields decide which keys parseFacebookData can find.
        parameters.putString("fields", "id,name,gender,picture.type(large),email,ids_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each field is read in its own try, so a missing key falls back to a default and the other
     * fields are still read. A missing id leaves anotherSystemId at whatever value it had before.
     * The business id set is saved only if the whole structure parses.
     */
    public void parseFacebookData(JSONObject object) {
        if (user == null) {
            user = new User();
        }

        // "male" is the default, so an absent gender gives 0. Only the exact string "female" gives
        // 1.
        String genderStr = "male";
        try {
            genderStr = object.getString("gender");
        } catch (JSONException e) {

        }

        if ("female".equals(genderStr)) {
            user.setGender(1);

        } else {
            user.setGender(0);
        }

        String fbName = "";
        try {
            fbName = object.getString("name");
        } catch (JSONException e) {
        }
        UserPreferences.getInstance().saveUserName(fbName);
        user.setName(fbName);

        // The avatar URL comes from picture.data.url. If any level is missing, an empty string is
        // saved.
        String image = "";
        try {
            JSONObject myPicture = object.getJSONObject("picture");
            JSONObject pictureObj;
            if (myPicture.has("data")) {
                pictureObj = myPicture.getJSONObject("data");
                if (pictureObj.has("url")) {
                    image = pictureObj.getString("url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserPreferences.getInstance().saveFacebookAvatar(image);
        try {
            String userId = object.getString("id");
            user.setAnotherSystemId(userId);
            UserPreferences.getInstance().saveFacebookId(userId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String emailStr = "";
        try {
            emailStr = object.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        user.setEmail(emailStr);
        // ArraySet drops repeated ids. Any failure while reading the entries skips saving the
        // whole set, including ids already added.
        ArraySet<String> facebookBusinessIds = new ArraySet<>();

        try {
            JSONObject businessObject = object.getJSONObject("ids_for_business");
            JSONArray businessIds = businessObject.getJSONArray("data");
            for (int i = 0; i < businessIds.length(); i++) {
                JSONObject entry = businessIds.getJSONObject(i);
                String id = entry.getString("id");
                facebookBusinessIds.add(id);
            }
            UserPreferences.getInstance().saveFacebookBusinessIds(facebookBusinessIds);
        } catch (Exception e) {
        }

    }

    /**
     * Request code 1 ties this request to the branch for code 1 in onRequestPermissionsResult.
     * With the permission already held, the country is read at once.
     */
    public void checkPermisstionLocation() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionGrant.checkSelfPermission(this, permissions)) {
            PermissionGrant.verify(this, permissions, 1);
        } else {
            getLocation();
        }
    }

    @SuppressLint("MissingPermission")
    public void getLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Geocoder geocoder = new Geocoder(getApplicationContext());
        String country = "";
        // Providers are tried in turn. The first one with a last known location that the geocoder
        // can turn into an address sets the country. An IOException only moves on to the next
        // provider.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        country = addresses.get(0).getCountryCode();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When no provider yields an address, an empty country string is saved.
        LocationPreferences instance = LocationPreferences.getInstance();
        instance.saveLocationCoutryName(country);
    }

    public void requestCheckCMCode() {
        if (isCheckingCMCode) {
            return;
        }
        // The flag is set before the request so that repeated taps return early until
        // handleCheckCMCode clears it.
        isCheckingCMCode = true;
        restartRequestServer(LOADER_CHECK_CM_CODE, new CheckCMCodeRequest());
    }

    public void loadRegionList() {
        GetRegionListRequest request = new GetRegionListRequest();
        restartRequestServer(LOADER_REQUEST_REGION_LIST, request);
    }

    private void handleRegionResponse(GetRegionListResponse response) {
        // A failed response or a null list keeps whatever region data is already stored.
        if (response.getCode() != 0 || response.getRegionGroupList() == null) {
            return;
        }
        Gson gson = new Gson();
        // The list is stored as a Gson JSON string, and then RegionUtils is told to refresh its
        // groups from the stored value.
        String jsonListData = gson.toJson(response.getRegionGroupList());
        UserPreferences.getInstance().setRegionGroupList(jsonListData);
        RegionUtils.getInstance(this).updateRegionGroups();
    }
}
