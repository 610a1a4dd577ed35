/*
 * Runs a profile form that either signs up a new account or updates an existing profile: name,
 * gender, birthday, region, job, about text and avatar. A single UserProfileInfo holds the form
 * state. It is seeded from fragment arguments, saved instance state or a token-based user-info
 * request, and edited through dialogs, pickers and child pages that report back through
 * onActivityResult. Server calls run as loaders whose ids choose the response type in
 * parseResponse and the handler in receiveResponse. After a successful sign-up or update,
 * uploadAvatarToServer uploads any chosen image, then moves on to the main screen or to a prompt
 * offering a jump to the profile page.
 */
package us.dalsano.chat.ui.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.base.FirebaseAnalyticsCount;
import com.base.adjust.AdjustSdk;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import ntq.lbs.mediapicker.MediaItem;
import ntq.lbs.mediapicker.MediaOptions;
import ntq.lbs.mediapicker.activities.CustomCameraActivity;
import ntq.lbs.mediapicker.activities.DemoImageEntity;
import ntq.lbs.mediapicker.activities.MediaPickerActivity;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.DemoImageRequest;
import us.dalsano.chat.connection.request.GetRegionListRequest;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.connection.request.SignUpByFacebookRequest;
import us.dalsano.chat.connection.request.SignUpRequest;
import us.dalsano.chat.connection.request.UploadImageRequest;
import us.dalsano.chat.connection.request.UserInfoRequest;
import us.dalsano.chat.connection.request.UserInfoUpdateRequest;
import us.dalsano.chat.connection.response.DemoImageResponse;
import us.dalsano.chat.connection.response.GetRegionListResponse;
import us.dalsano.chat.connection.response.SignupResponse;
import us.dalsano.chat.connection.response.UploadImageResponse;
import us.dalsano.chat.connection.response.UserInfoResponse;
import us.dalsano.chat.connection.response.UserInfoUpdateRespone;
import us.dalsano.chat.entity.Region;
import us.dalsano.chat.entity.User;
import us.dalsano.chat.entity.UserProfileInfo;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.imageloader.ImageUploader;
import us.dalsano.chat.imageloader.ImageWorker;
import us.dalsano.chat.service.DataFetcherService;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.CustomDatePickerDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.ui.region.ChooseRegionFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.RoundedAvatarDrawable;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.BlockUserPreferences;
import us.dalsano.chat.util.preferece.GoogleReviewPreference;
import us.dalsano.chat.util.preferece.LocationPreferences;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Acts as its own click listener, loader-response receiver and checked-change listener, so onClick
 * switches on view ids, receiveResponse and parseResponse switch on loader ids, and
 * onCheckedChanged switches on the radio button id.
 */
public class ProfileRegisterFragment extends BaseFragment implements View.OnClickListener, ResponseReceiver, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "ProfileRegisterFragment";

    /**
     * Loader ids. Each server call has its own id, so parseResponse builds the matching response
     * class and receiveResponse sends it to the matching handler; the switch statements in both
     * methods must list the same ids.
     */
    private final static int LOADER_ID_REGISTER = 0;
    private final static int LOADER_ID_UPDATE_INFO = 1;
    private static final int LOADER_ID_GET_USER_INFO = 2;
    private final static int LOADER_ID_DEMO_IMAGE_BAD = 5;
    private final static int LOADER_ID_DEMO_IMAGE_GOOD = 6;
    private final static int LOADER_REQUEST_REGION_LIST = 7;

    /**
     * Field id handed to ProfileTextFragment and returned under KEY_FIELD. The REQUEST_TEXT branch
     * of onActivityResult acts on this value alone.
     */
    public static final int FIELD_MESSAGE = 102;
    /**
     * A RESULT_OK for this request code reruns the same permission check and image pick as tapping
     * the avatar.
     */
    public static final int LANDING_PAGE_REQUEST_CODE = 1212;

    /**
     * Request codes for target-fragment results read in onActivityResult: region choice,
     * measurements and text. REQUEST_IMAGE is the code handed to the camera/picker screen.
     */
    private final static int REQUEST_REGION = 0;
    private final static int REQUEST_THREE_SIZES = 1;
    private final static int REQUEST_TEXT = 2;
    private final static int REQUEST_IMAGE = 202;

    /**
     * Keys used both by the newInstance argument bundles and by onSaveInstanceState, so a restored
     * fragment reads back the same names it wrote.
     */
    protected static final String USER_INFO_ME = "user_info_me";
    protected static final String USER_INFO_RESPONSE = "user_info_response";
    protected static final String USER_PROFILE_INFO = "user_profile_info";
    protected static final String USER_PROFILE_IMAGE = "user_profile_image";
    protected static final String MEASUREMENT = "measurement";
    protected static final String USER_PROFILE_FROM_MY_PAGE = "user_profile_from_my_page";

    /**
     * Extra names in a text page's result intent: KEY_DATA carries the edited text and KEY_FIELD
     * the field id, such as FIELD_MESSAGE.
     */
    protected static final String KEY_DATA = "key_data";
    protected static final String KEY_FIELD = "key_field";
    private TextView mTxtAge;
    private TextView mTxtRegion;
    private TextView mTxtJob;
    private TextView mTxtMessage;
    private TextView mTxtMessageTitle;

    private TextView mTxtIndicatorName;
    private TextView mTxtIndicatorRegion;

    private ImageView mImgCircleAvatar;

    private EditText mEdtName;

    private TableRow mTbrName;
    private TableRow mTbrAge;
    private TableRow mTbrRegion;
    private TableRow mTbrJob;
    private LinearLayout mTbrAbout;
    private LinearLayout mTbrMessage;

    private RadioButton btnMale;
    private RadioButton btnFemale;
    private TextView tvMale;
    private TextView tvFemale;

    /**
     * Non-cancelable progress dialog. startRequest and uploadImageStart show it; it is dismissed
     * after each loader response, after upload results, and in onStop.
     */
    private ProgressDialog mDialog;
    /**
     * Example image lists filled by the two demo-image responses and passed to the camera screen;
     * they are null until those responses arrive.
     */
    private ArrayList<DemoImageEntity> demoImageBad;
    private ArrayList<DemoImageEntity> demoImageGood;
    /**
     * Account taken from the USER_INFO_ME argument. register() and responseRegister dereference
     * it, so the sign-up path needs that argument to be present.
     */
    private User user;
    private boolean isFromMyPage;
    /**
     * Working copy of every form value. It is created in onViewCreated unless restored from saved
     * state, written to the bundle in onSaveInstanceState, and read by the validators and request
     * builders.
     */
    private UserProfileInfo profileInfo;
    /**
     * Copied from the update response in validateDataUserInfoUpdate when the host is not
     * MainActivity.
     */
    private int finishRegisterFlag = 0;
    // Image path
    private String mImagePath;
    /**
     * The latest avatar download task, kept so a new download or an upload result can call
     * clearFacebookAvata on the file it wrote.
     */
    private LoadFBAvatarTask loadFBAvatarTask;

    /**
     * Name captured in editProfile when the form is submitted; it is saved to preferences only
     * after the update response succeeds.
     */
    private String userName = "";
    private boolean dialogPleazeFillProfileShowed = false;
    /**
     * Kept so showDialogNameTooLong does not open a second dialog while one is already showing.
     */
    private CustomConfirmDialog mDialogNameTooLong;
    /**
     * Created on first use in setTextForRegion and then reused; responseRegionList also depends on
     * it.
     */
    private RegionUtils mRegionUtils;
    public static ProfileRegisterFragment newInstance() {
        return new ProfileRegisterFragment();
    }

    /**
     * Sign-up entry point: the User supplies the name, gender, birthday and image path that seed
     * the form, plus the user type and social id used by register().
     */
    public static ProfileRegisterFragment newInstance(User user) {
        ProfileRegisterFragment fragment = new ProfileRegisterFragment();
        Bundle args = new Bundle();
        args.putSerializable(USER_INFO_ME, user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit entry point. When isFromMyPage is true, the form is refilled from the server by token;
     * otherwise the given response fills profileInfo in onViewCreated.
     */
    public static ProfileRegisterFragment newInstance(UserInfoResponse userInfoResponse, boolean isFromMyPage) {
        ProfileRegisterFragment fragment = new ProfileRegisterFragment();
        Bundle args = new Bundle();
        args.putSerializable(USER_INFO_RESPONSE, userInfoResponse);
        args.putBoolean(USER_PROFILE_FROM_MY_PAGE, isFromMyPage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The region list and sticker check start here, before any view exists. The image path from
     * the User argument is read at this point, so a value restored later in onViewCreated replaces
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestRegionList();
        requestDirtyWord();
        // Resizes the window around the soft keyboard so the lower rows stay reachable while
        // typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(USER_INFO_ME);
            if (user != null && user.getImagePath() != null) {
                mImagePath = user.getImagePath();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    /**
     * Saved state takes priority over arguments. Only a fresh start builds profileInfo, and only
     * then does it request user info or pre-select a region.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        Utility.hideKeyboard(getActivity(), view);
        // Restoring skips both the server request and handleCountryCode, so values the user
        // already picked survive a rotation.
        if (savedInstanceState != null) {
            profileInfo = savedInstanceState.getParcelable(USER_PROFILE_INFO);
            mImagePath = savedInstanceState.getString(USER_PROFILE_IMAGE);
            isFromMyPage = savedInstanceState.getBoolean(USER_PROFILE_FROM_MY_PAGE, false);
        } else {
            // profileInfo can already exist when only the view is recreated; in that case nothing
            // is re-seeded.
            if (profileInfo == null) {
                profileInfo = new UserProfileInfo();
                final Bundle argument = getArguments();
                if (argument != null) {
                    isFromMyPage = argument.getBoolean(USER_PROFILE_FROM_MY_PAGE, false);
                    // From the my-page entry, the token request refills the form later in
                    // responseGetUserInfo. The stored gender is set now so the form has a value in
                    // the meantime; without a token no request is sent.
                    if (isFromMyPage) {
                        final UserPreferences sharedPreference = UserPreferences.getInstance();
                        final String userToken = sharedPreference.getToken();
                        if (userToken != null)
                            requestServer(LOADER_ID_GET_USER_INFO, new UserInfoRequest(userToken));
                        profileInfo.setGender(sharedPreference.getGender());
                    } else {
                        final Object data = argument.getSerializable(USER_INFO_ME);
                        if (data instanceof User) {
                            final User user = (User) data;
                            profileInfo.setName(user.getName());
                            profileInfo.setGender(user.getGender());
                            // Convert time to string for show to UI
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            // Birthdays are kept as yyyyMMdd text; for example, a Date of 1
                            // January 1995 becomes "19950101". fillDataForUI, chooseBirthday and
                            // the request builders use the same pattern.
                            if (user.getBirthday() != null) {
                                final String date = sdf.format(user.getBirthday());
                                profileInfo.setBirthday(date);
                            }
                        }
                        // A UserInfoResponse argument is applied after the User values, through
                        // profileInfo.updateUserInfo.
                        final Object serializable = argument.getSerializable(USER_INFO_RESPONSE);
                        if (serializable instanceof UserInfoResponse) {
                            UserInfoResponse userInfoResponse = (UserInfoResponse) serializable;
                            profileInfo.updateUserInfo(userInfoResponse);
                        }
                    }
                } else {
                    // Without arguments, the form is loaded by token, the same as the my-page
                    // case.
                    final UserPreferences sharedPreference = UserPreferences.getInstance();
                    final String userToken = sharedPreference.getToken();
                    if (userToken != null)
                        requestServer(LOADER_ID_GET_USER_INFO, new UserInfoRequest(userToken));
                    profileInfo.setGender(sharedPreference.getGender());
                }
                // Pre-selects a region from the stored location country. responseRegionList may
                // later replace it with the region for the country the server reports.
                handleCountryCode();
            }
        }
    }

    /**
     * Demo images are requested again on every resume, so coming back from another screen
     * refreshes both lists before the next camera launch.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestDemoImage();
    }

    /**
     * Starts the sticker check in the background service with the stored token. It is skipped when
     * the fragment has no activity.
     */
    private void requestDirtyWord() {
        FragmentActivity context = getActivity();
        if (context != null) {
            UserPreferences sharedPreference = UserPreferences.getInstance();
            DataFetcherService.startCheckSticker(context, sharedPreference.getToken());
        }
    }

    /**
     * Two separate loader ids are needed because the requests differ only by their argument, and
     * each result list must land in its own field through responseDemoImage.
     */
    private void requestDemoImage() {
        restartRequestServer(LOADER_ID_DEMO_IMAGE_BAD, new DemoImageRequest(0));
        restartRequestServer(LOADER_ID_DEMO_IMAGE_GOOD, new DemoImageRequest(1));
    }

    /**
     * The response caches the region groups and may auto-select a region; see responseRegionList.
     */
    private void requestRegionList() {
        restartRequestServer(LOADER_REQUEST_REGION_LIST, new GetRegionListRequest());
    }

    /**
     * Dismisses the modal progress dialog so it does not stay attached when the fragment stops.
     * receiveResponse and the upload callbacks check isShowing before dismissing again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Saves the form state, image path and entry mode that onViewCreated reads back when
     * savedInstanceState is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(USER_PROFILE_INFO, profileInfo);
        outState.putString(USER_PROFILE_IMAGE, mImagePath);
        outState.putBoolean(USER_PROFILE_FROM_MY_PAGE, isFromMyPage);
    }

    /**
     * Runs after onViewCreated, so profileInfo already exists when fillDataForUI reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillDataForUI();
        DataFetcherService.startLoadDirtyWord(getActivity());
    }

    /**
     * Finds every row and field and routes row taps to onClick. It must run before anything
     * touches the views, which is why onViewCreated calls it first.
     */
    private void initViews(View view) {
        mTbrName = (TableRow) view.findViewById(R.id.tbr_name);
        mTbrAge = (TableRow) view.findViewById(R.id.tbr_age);
        mTbrJob = (TableRow) view.findViewById(R.id.tbr_job);
        mTbrRegion = (TableRow) view.findViewById(R.id.tbr_region);
        mTbrAbout = (LinearLayout) view.findViewById(R.id.tbr_about);
        mTbrMessage = (LinearLayout) view.findViewById(R.id.tbr_message);
        mEdtName = (EditText) view.findViewById(R.id.edt_name);
        mTxtMessage = (TextView) view.findViewById(R.id.txt_message);
        mTxtAge = (TextView) view.findViewById(R.id.txt_age);
        mTxtJob = (TextView) view.findViewById(R.id.txt_job);
        mTxtMessageTitle = (TextView) view.findViewById(R.id.txt_message_title);
        mTxtRegion = (TextView) view.findViewById(R.id.txt_region);
        mTxtIndicatorName = (TextView) view.findViewById(R.id.txt_indicator_name);
        mTxtIndicatorRegion = (TextView) view.findViewById(R.id.txt_indicator_region);
        mImgCircleAvatar = (ImageView) view.findViewById(R.id.image_circle_avatar);

        // Radio buttons
        btnMale = (RadioButton) view.findViewById(R.id.btn_male);
        btnFemale = (RadioButton) view.findViewById(R.id.btn_female);
        // Textview
        tvMale = (TextView) view.findViewById(R.id.tv_male);
        tvFemale = (TextView) view.findViewById(R.id.tv_female);
        mTbrAge.setOnClickListener(this);
        mTbrJob.setOnClickListener(this);
        mTbrMessage.setOnClickListener(this);
        mTbrName.setOnClickListener(this);
        mTbrRegion.setOnClickListener(this);
        mImgCircleAvatar.setOnClickListener(this);
        mTbrAbout.setOnClickListener(this);
        mTxtMessage.setOnClickListener(this);
        // nameWatcher enforces the name length limit on every keystroke and copies accepted text
        // into profileInfo.
        mEdtName.addTextChangedListener(nameWatcher);

        // Add change listener
        btnMale.setOnCheckedChangeListener(this);
        btnFemale.setOnCheckedChangeListener(this);

        // Checking male fires onCheckedChanged, which unchecks female. On first creation
        // profileInfo is still null at this point, so only the buttons' look changes, not the
        // stored gender.
        btnMale.setChecked(true);
        // The dialog cannot be cancelled by the back key or an outside touch, which blocks input
        // while a request runs.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.waiting));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Gender handed to the text page, read from profileInfo, so profileInfo must exist.
     */
    private int getGender() {
        return profileInfo.getGender();
    }

    /**
     * Avatar source order: a local image path first, then the stored avatar id loaded from the
     * server, then the stored facebookAvatar URL (downloaded only outside MainActivity), and
     * finally a placeholder image inside MainActivity. responseGetUserInfo calls this again, so it
     * must cope with running more than once.
     */
    private void fillDataForUI() {
        final UserPreferences sharedPreference = UserPreferences.getInstance();
        final String avaId = sharedPreference.getAvaId();
        final String facebookAvatar = sharedPreference.getFacebookAvatar();

        if (TextUtils.isEmpty(mImagePath)) {
            if (!TextUtils.isEmpty(avaId)) {
                // Load the current avatar from the server
                final String userToken = sharedPreference.getToken();
                ImageCircleRequest avatarRequest = new ImageCircleRequest(userToken, avaId);
                final int gender = sharedPreference.getGender();
                ImageFetcher imageFetcher = getImageFetcher();
                // Loads the current avatar by id with the stored token and gender. A failure
                // leaves the view unchanged.
                imageFetcher.loadImageByGender(avatarRequest, mImgCircleAvatar, mImgCircleAvatar.getWidth(), gender, new ImageWorker.ImageListener() {
                    @Override
                    public void onGetImageSuccess(Bitmap bitmap) {
                        mImgCircleAvatar.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onGetImageFailure() {

                    }
                });
            } else if (!TextUtils.isEmpty(facebookAvatar)) {
                if (!(getActivity() instanceof MainActivity)) {
                    // The previous download's file is marked for deletion before a new task is
                    // started and takes its place.
                    if (loadFBAvatarTask != null) {
                        loadFBAvatarTask.clearFacebookAvata();
                    }
                    loadFBAvatarTask = new LoadFBAvatarTask();
                    loadFBAvatarTask.execute(facebookAvatar);
                }
            } else if (getActivity() instanceof MainActivity) {
                mImgCircleAvatar.setImageResource(R.drawable.dummy_avatar);
            }
        } else {
            // A path that cannot be decoded, such as a missing file, yields null and leaves the
            // current image in place.
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            if (bitmap != null) {
                RoundedAvatarDrawable avatarDrawable = new RoundedAvatarDrawable(bitmap);
                mImgCircleAvatar.setImageDrawable(avatarDrawable);
            }
        }

        if (profileInfo != null) {
            mEdtName.setText(profileInfo.getName());
            // The birthday row is filled only during registration. A null or malformed birthday
            // leaves date as null, and setTextForAge then swallows the format error, so the row
            // keeps its hint.
            if (getActivity() instanceof ProfileRegisterActivity) {
                String birthday = profileInfo.getBirthday();
                Date date = null;
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    date = format.parse(birthday);
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                setTextForAge(date);
            }
            // An empty about text keeps the row's default hint and color.
            if (!TextUtils.isEmpty(profileInfo.getMessage())) {
                mTxtMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                mTxtMessage.setText(profileInfo.getMessage());
            }
            // Job is an index into R.array.jobs. Values of -1 or beyond the array length leave the
            // row untouched; for example, job 2 shows the third entry.
            int jobSelectedId = profileInfo.getJob();
            final String[] jobArray = getResources().getStringArray(R.array.jobs);
            if (jobSelectedId >= 0 && jobSelectedId < jobArray.length) {
                mTxtJob.setText(jobArray[jobSelectedId]);
                mTxtJob.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            setTextForRegion(profileInfo.getRegion());
        }
    }

    /**
     * Delegates to the current download task, if any. Upload callbacks and backToFirstScreen call
     * it.
     */
    private void clearFacebookAvata() {
        if (loadFBAvatarTask != null) {
            loadFBAvatarTask.clearFacebookAvata();
        }
    }

    /**
     * For 1 January 1995 this shows "1995/01/01" while registering, and "1995/01/01 (N …)" from my
     * page, with N taken from Utility.getAge and the years-old string. Any exception, including a
     * null date, leaves the text and color as they were.
     */
    private void setTextForAge(final Date date) {
        try {
            String localDate = new SimpleDateFormat("yyyy/MM/dd",
                    Locale.getDefault()).format(date);
            mTxtAge.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            if (isFromMyPage) {
                mTxtAge.setText(localDate + " (" + Utility.getAge(date)
                        + " " + getString(R.string.profile_reg_years_old) + ")");
            } else {
                mTxtAge.setText(localDate);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Looks up the display name for a region code. An empty name clears the text but keeps the
     * current color, so a red required marker set by isRegionValid stays red.
     */
    private void setTextForRegion(int regionCode) {
        if (mRegionUtils == null) {
            mRegionUtils = RegionUtils.getInstance(mAppContext);
        }
        final String regionName = mRegionUtils.getRegionName(regionCode);

        mTxtRegion.setText(regionName);

        if (!TextUtils.isEmpty(regionName)) {
            mTxtRegion.setText(regionName);
            mTxtRegion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Full-width spaces (U+3000) are turned into plain spaces before trimming, so a name made only
     * of them counts as empty, shows an alert and clears the field.
     */
    private boolean isNameValid() {
        final String name = mEdtName.getText().toString().replace("\u3000", " ").trim();
        if (TextUtils.isEmpty(name)) {
            ErrorApiDialog.showAlert(getActivity(), getString(R.string.edit_my_profile_title), getString(R.string.name_is_empty));
            mEdtName.setText("");
            return false;
        } else if (Utility.isContainDirtyWord(getActivity(), "key_profile", mEdtName)) {
            return false;
        }
        return true;
    }

    /**
     * A missing profileInfo, or a null or empty birthday, turns the age row into a red required
     * marker and blocks submission.
     */
    private boolean isBirthdayValid() {
        if (profileInfo == null || profileInfo.getBirthday() == null || profileInfo.getBirthday().isEmpty()) {
            mTxtAge.setText(R.string.profile_reg_requied);
            mTxtAge.setTextColor(Color.RED);
            return false;
        }
        return true;
    }

    /**
     * Any negative region code counts as unset and marks the row red.
     */
    private boolean isRegionValid() {
        if (profileInfo == null || profileInfo.getRegion() < 0) {
            mTxtRegion.setText(R.string.profile_reg_requied);
            mTxtRegion.setTextColor(Color.RED);
            return false;
        }
        return true;
    }

    /**
     * Treats job -1 as unset and marks the job row red. Other values pass this check.
     */
    private boolean isOccupation() {
        if (profileInfo == null || profileInfo.getJob() == -1) {
            mTxtJob.setText(R.string.profile_reg_requied);
            mTxtJob.setTextColor(Color.RED);
            return false;
        }
        return true;
    }

    /**
     * A null about text passes; only a dirty-word hit in the stored message fails. profileInfo
     * must be non-null here.
     */
    private boolean isAboutValid() {
        String about = profileInfo.getMessage();
        boolean result = true;
        if (about != null && Utility.isContainDirtyWord(getActivity(), "key_profile", about)) {
            result = false;
        }
        return result;
    }

    /* Tell the user the profile is under review before applying the update */
    private void showDialogReviewProfileInfo(final UserInfoUpdateRespone userInfoUpdateRespone) {
        // The single Yes button continues into validateDataUserInfoUpdate. Cancel and outside
        // touches are disabled, so the flow resumes only through that button.
        CustomConfirmDialog dialog = new CustomConfirmDialog(getActivity(), null, getString(R.string.profile_update_dialog_review), false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        validateDataUserInfoUpdate(userInfoUpdateRespone);
                    }
                });
        dialog.show();
    }

    /**
     * Saves the server's finish-register and age-verification flags and the name captured in
     * editProfile, and refreshes the main menu when hosted in MainActivity. It then hands off to
     * uploadAvatarToServer, which also handles the final navigation.
     */
    private void validateDataUserInfoUpdate(final UserInfoUpdateRespone userInfoUpdateRespone) {
        { // Parse Data
            UserPreferences sharedPreference = UserPreferences.getInstance();
            sharedPreference.saveFinishRegister(userInfoUpdateRespone.getFinishRegisterFlag());
            sharedPreference.saveAgeVerification(userInfoUpdateRespone.getVerificationFlag());
            final FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                sharedPreference.saveUserName(userName);
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.onMainMenuUpdate(0);
            } else {
                finishRegisterFlag = userInfoUpdateRespone.getFinishRegisterFlag();
                sharedPreference.saveUserName(userName);
            }
            uploadAvatarToServer();
        }
    }

    /**
     * Click Register.
     */
    public void editProfile() {
        // The validators run in order and stop at the first failure, so only the first invalid row
        // is marked. The action bar stays disabled until receiveResponse, uploadAvatarToServer or
        // an upload callback re-enables it.
        Utility.hideSoftKeyboard(getActivity());
        // Validate name
        if (profileInfo != null && isNameValid() && isBirthdayValid() && isRegionValid() && isAboutValid()) {
            if (mActionBar != null) {
                mActionBar.setAllEnable(false);
            }
            userName = profileInfo.getName();
            callAPIUpdateUserInfo();
        }
    }

    /**
     * Builds the update request from profileInfo. The birthday is included only in
     * ProfileRegisterActivity.
     */
    private void callAPIUpdateUserInfo() {
        // Parse Data Do API request
        UserInfoUpdateRequest.Builder requestBuilder = new UserInfoUpdateRequest.Builder();
        UserPreferences sharedPreference = UserPreferences.getInstance();
        String userToken = sharedPreference.getToken();
        requestBuilder.setToken(userToken);
        requestBuilder.setJob(profileInfo.getJob());
        if (getActivity() instanceof ProfileRegisterActivity) {
            requestBuilder.setBirthday(profileInfo.getBirthday());
        }
        requestBuilder.setUserName(profileInfo.getName().replace("\u3000", " ").trim());
        requestBuilder.setRegion(profileInfo.getRegion());
        // auto Region
        requestBuilder.setAutoRegion(UserPreferences.getInstance().isAutoDetectRegion() ? 1 : 0);
        requestBuilder.setThreeSizes(profileInfo.getThreeSizes());
        requestBuilder.setCupSize(profileInfo.getCupSize());
        requestBuilder.setCuteType(profileInfo.getCuteType());
        requestBuilder.setTypeMan(profileInfo.getTypeMan());
        requestBuilder.setFetish(profileInfo.getFetish());
        requestBuilder.setJoinHours(profileInfo.getJoinHours());
        requestBuilder.setHobby(profileInfo.getHobby());
        requestBuilder.setAbout(profileInfo.getMessage());

        UserInfoUpdateRequest request = new UserInfoUpdateRequest(requestBuilder);
        // The built request is sent only from the my-page entry. Otherwise register() sends a
        // sign-up request built from profileInfo and user, and this request is not used.
        if (isFromMyPage) {
            // Request API
            restartRequestServer(LOADER_ID_UPDATE_INFO, request);
        } else {
            register();
        }
    }

    /**
     * Uses the social-id sign-up request when the User has an another-system id, and a plain
     * sign-up otherwise. Both carry the user type and profileInfo's values, with auto region fixed
     * at 0; the result arrives in responseRegister.
     */
    private void register() {
        final String socialId = user.getAnotherSystemId();
        SignUpRequest request;
        if (!TextUtils.isEmpty(socialId)) {
            LogUtils.d(TAG, "Register via another sys id: " + socialId);
            request = new SignUpByFacebookRequest(socialId, "");
        } else {
            request = new SignUpRequest();
        }
        request.setUser_type(user.getUserType())
                .setUser_name(profileInfo.getName())
                .setRegion(profileInfo.getRegion())
                .setAuto_region(0L)
                .setJob(profileInfo.getJob())
                .setAboutMe(profileInfo.getMessage())
                .setBirthday(profileInfo.getBirthday())
                .setGender(profileInfo.getGender());
        // Request API
        restartRequestServer(LOADER_ID_REGISTER, request);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onClick(View v) {
        // The about row and the message text both open the text page for FIELD_MESSAGE.
        switch (v.getId()) {
            case R.id.tbr_about:
            case R.id.txt_message:
                addProfileTextFragment(FIELD_MESSAGE, getGender());
                break;
            case R.id.tbr_age:
                chooseBirthday();
                break;
            case R.id.tbr_job:
                chooseJob();
                break;
            case R.id.tbr_region:
                // The region page gets the current code, or -1 without profileInfo, and returns
                // its choice to onActivityResult under REQUEST_REGION.
                int mRegionCode = profileInfo != null ? profileInfo.getRegion() : -1;
                ChooseRegionFragment fragment = ChooseRegionFragment.newInstance(mRegionCode, false);
                fragment.setTargetFragment(this, REQUEST_REGION);
                mNavigationManager.replacePage(fragment);
                break;
            case R.id.image_circle_avatar:
                // On API 33 and later it asks for READ_MEDIA_IMAGES, and on earlier versions for
                // WRITE_EXTERNAL_STORAGE, each together with CAMERA. When verify returns true the
                // picker opens at once; otherwise the result comes back under code 4 in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (PermissionGrant.verify(this.getActivity(),
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA},
                            4)) {
                        pickImageCapture();
                    }
                } else {
                    if (PermissionGrant.verify(this.getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            4)) {
                        pickImageCapture();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of -1, meaning no region_selected extra, is ignored, as is a missing
        // profileInfo.
        if (requestCode == REQUEST_REGION && resultCode == Activity.RESULT_OK && data != null) {
            int region = data.getIntExtra("region_selected", -1);
            if (profileInfo != null && region != -1) {
                profileInfo.setRegion(region);
                setTextForRegion(profileInfo.getRegion());
            }
        }
        // The measurement array is stored exactly as returned, even when the extra is absent and
        // it is null.
        if (requestCode == REQUEST_THREE_SIZES && resultCode == Activity.RESULT_OK && data != null) {
            int[] threeSizes = data.getIntArrayExtra(MEASUREMENT);
            if (profileInfo != null) {
                profileInfo.setThreeSizes(threeSizes);
            }
        }
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            final List<MediaItem> mediaItemSelecteds = MediaPickerActivity.getMediaItemSelected(data);
            if (mediaItemSelecteds != null) {
                // Each selected item overwrites mImagePath, so when several are returned the last
                // one is kept and previewed.
                for (final MediaItem item : mediaItemSelecteds) {
                    // The cropped file is preferred; an empty cropped path falls back to the
                    // original file.
                    mImagePath = item.getPathCropped(getContext());
                    if (TextUtils.isEmpty(mImagePath)) {
                        mImagePath = item.getPathOrigin(getContext());
                    }

                    final Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                    if (bitmap != null) {
                        final RoundedAvatarDrawable avatarDrawable = new RoundedAvatarDrawable(bitmap);
                        mImgCircleAvatar.setImageDrawable(avatarDrawable);
                    }
                }
            } else {
                LogUtils.e(TAG, "Error to get media, NULL");
            }
        }
        if (requestCode == REQUEST_TEXT && resultCode == Activity.RESULT_OK && data != null) {
            String strData = data.getStringExtra(KEY_DATA);
            // Only FIELD_MESSAGE is handled. Other ids, including the default 0 for a missing
            // extra, are ignored.
            int fieldId = data.getIntExtra(KEY_FIELD, 0);
            switch (fieldId) {
                case FIELD_MESSAGE:
                    if (profileInfo != null) {
                        profileInfo.setMessage(strData);
                        mTxtMessage.setText(strData);
                    }
                    break;
            }
        }
        if (requestCode == LANDING_PAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionGrant.verify(this.getActivity(),
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA},
                        4)) {
                    pickImageCapture();
                }
            } else {
                if (PermissionGrant.verify(this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        4)) {
                    pickImageCapture();
                }
            }
        }
    }

    /**
     * Opens the text page pre-filled with the current message and registers this fragment as its
     * target under REQUEST_TEXT.
     */
    private void addProfileTextFragment(int field, int gender) {
        String dataValue = "";
        if (profileInfo != null && field == FIELD_MESSAGE) {
            dataValue = profileInfo.getMessage();
        }
        ProfileTextFragment fragment = ProfileTextFragment.newInstance(dataValue, field, gender);
        fragment.setTargetFragment(this, REQUEST_TEXT);
        mNavigationManager.replacePage(fragment);
    }

    /**
     * The current job index is shown checked, with -1 leaving nothing checked. Tapping row `which`
     * stores that index; for example, the third entry stores 2, which is the same index
     * fillDataForUI reads back.
     */
    private void chooseJob() {
        final CharSequence[] jobs = getResources().getStringArray(R.array.jobs);
        int selectedIndex = profileInfo == null ? -1 : profileInfo.getJob();
        final androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.BaseTheme_Dialog);
        builder.setTitle(R.string.profile_reg_job)
                .setSingleChoiceItems(jobs, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTxtJob.setText(jobs[which]);
                        mTxtJob.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        if (profileInfo != null) {
                            profileInfo.setJob(which);
                        }
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Opens at the stored birthday, or at 1 January 1995 when the birthday is missing or cannot be
     * parsed. Calendar months are zero-based, so month 0 means January.
     */
    private void chooseBirthday() {
        int year;
        int monthOfYear;
        int dayOfMonth;
        if (profileInfo != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date oldData = null;
            Calendar calendar = Calendar.getInstance();
            try {
                oldData = format.parse(profileInfo.getBirthday());
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
            if (oldData != null) {
                calendar.setTime(oldData);
                year = calendar.get(Calendar.YEAR);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                monthOfYear = calendar.get(Calendar.MONTH);
            } else { //set default
                calendar.set(Calendar.YEAR, 1995);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                year = calendar.get(Calendar.YEAR);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                monthOfYear = calendar.get(Calendar.MONTH);
            }

        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1995);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            year = calendar.get(Calendar.YEAR);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            monthOfYear = calendar.get(Calendar.MONTH);
        }

        // The picked date updates the label and is stored as yyyyMMdd. For example, year 2000,
        // month 11 and day 31 become "20001231", because month 11 is December.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Set date for title
                Date date = calendar.getTime();
                setTextForAge(date);
                // Convert time to string for show to UI
                if (profileInfo != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    final String formattedDate = sdf.format(calendar.getTime());
                    profileInfo.setBirthday(formattedDate);
                }
            }
        };
        CustomDatePickerDialog mDatePickerDialog = new CustomDatePickerDialog(getActivity(), dateSetListener, year, monthOfYear, dayOfMonth);
        mDatePickerDialog.show();
    }

    /**
     * Opens the camera/gallery screen with cropping off and a fixed aspect ratio. The path taken
     * after a permission grant in onGrantStorage turns cropping on. Both pass the demo image
     * lists, which may still be null.
     */
    private void pickImageCapture() {
        CustomCameraActivity.open(this, REQUEST_IMAGE,
                new MediaOptions.Builder()
                        .setIsCropped(false)
                        .setFixAspectRatio(true)
                        .selectPhoto()
                        .build(), demoImageBad, demoImageGood, true, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 matches the request code passed to PermissionGrant.verify in onClick and
        // onActivityResult.
        switch (requestCode) {
            //call camera and select image from gallery or camera to crop and change avatar
            case 4:
                onGrantStorage(grantResults);
                break;
        }
    }

    /**
     * Any denied entry stops the flow. An empty result array has nothing to reject, so the screen
     * opens.
     */
    private void onGrantStorage(int[] grantResults) {
        //If permission is granted
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED)
                return;
        }
        CustomCameraActivity.open(this, REQUEST_IMAGE,
                new MediaOptions.Builder()
                        .setIsCropped(true)
                        .setFixAspectRatio(true)
                        .selectPhoto()
                        .build(), demoImageBad, demoImageGood, true, true);
    }

    /**
     * Shows the progress dialog for every loader, including the demo-image and region-list loads.
     */
    @Override
    public void startRequest(int loaderID) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Returns early when the fragment has no activity. Otherwise it destroys the loader first,
        // so a later request with the same id starts fresh instead of handing back this result
        // again.
        if (getActivity() == null) {
            return;
        }
        final int loaderID = loader.getId();
        getLoaderManager().destroyLoader(loaderID);
        switch (loaderID) {
            case LOADER_ID_REGISTER:
                responseRegister(loader, response);
                break;
            case LOADER_ID_GET_USER_INFO:
                // These casts depend on parseResponse creating the matching class for each id.
                responseGetUserInfo((UserInfoResponse) response);
                break;
            case LOADER_ID_UPDATE_INFO:
                responseUpdateInfo((UserInfoUpdateRespone) response);
                break;
            case LOADER_ID_DEMO_IMAGE_BAD:
                responseDemoImage(LOADER_ID_DEMO_IMAGE_BAD, (DemoImageResponse) response);
                break;
            case LOADER_ID_DEMO_IMAGE_GOOD:
                responseDemoImage(LOADER_ID_DEMO_IMAGE_GOOD, (DemoImageResponse) response);
                break;
            case LOADER_REQUEST_REGION_LIST:
                responseRegionList((GetRegionListResponse) response);
                break;
        }
        // The dialog and action bar are reset after every handler, including handlers that have
        // just finished the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mActionBar != null) {
            mActionBar.setAllEnable(true);
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // Builds the response class for each loader id; an unknown id yields null.
        switch (loaderID) {
            case LOADER_ID_REGISTER:
                return new SignupResponse(data);
            case LOADER_ID_GET_USER_INFO:
                return new UserInfoResponse(data);
            case LOADER_ID_UPDATE_INFO:
                return new UserInfoUpdateRespone(data);
            case LOADER_ID_DEMO_IMAGE_BAD:
            case LOADER_ID_DEMO_IMAGE_GOOD:
                return new DemoImageResponse(data);
            case LOADER_REQUEST_REGION_LIST:
                return new GetRegionListResponse(data);
        }
        return null;
    }

    private void responseUpdateInfo(UserInfoUpdateRespone response) {
        // The finish flag read here is the stored value from before validateDataUserInfoUpdate
        // saves the new one, so tracking fires while registration is still marked unfinished.
        if (response.getCode() == 0) {
            UserPreferences userPreferences = UserPreferences.getInstance();
            int finishRegisterFlag = userPreferences.getFinishRegister();
            if (finishRegisterFlag == 0) {
                AdjustSdk.trackFinishRegister(userPreferences.getUserType(), userPreferences.getGender());
                FirebaseAnalyticsCount.trackUserRegisterSuccess();
            }
            // A profile held for review shows a notice first; both branches continue into
            // validateDataUserInfoUpdate.
            if (response.isReview()) {
                showDialogReviewProfileInfo(response);
            } else {
                validateDataUserInfoUpdate(response);
            }
        } else {
            // On an error code the edit button is re-enabled and the error dialog shows the code.
            if (mActionBar != null) {
                mActionBar.enableEditRightButton();
            }
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
        }
    }

    private void responseGetUserInfo(UserInfoResponse response) {
        // On success the server data replaces the form values and the whole form is redrawn,
        // avatar included.
        if (response.getCode() == 0) {
            //Update info for Edit case
            profileInfo.updateUserInfo(response);
            fillDataForUI();
        } else {
            if (mActionBar != null) {
                mActionBar.enableEditRightButton();
            }
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
        }
    }

    private void responseRegister(Loader<Response> loader, Response response) {
        // Guards against results from any loader other than the register loader.
        if (loader.getId() != LOADER_ID_REGISTER)
            return;

        final int code = response.getCode();
        switch (code) {
            case 0:
                // Ignores a success code that arrives on a response of another class.
                if (!(response instanceof SignupResponse)) {
                    return;
                }
                SignupResponse signupResponse = (SignupResponse) response;
                UserPreferences sharedPreference = UserPreferences.getInstance();
                String email = signupResponse.getEmail();
                String password = signupResponse.getPassword();
                // Stores the credentials the server returned, then the authentication data, block
                // list and feature flags from the same response.
                sharedPreference.saveEmail(email);
                sharedPreference.savePassword(password);

                // Save Authentication data
                AuthenticationUtil.saveAuthenticationSuccessData(signupResponse.getAuthenticationData(), true);
                // Marks the account as newly created.
                sharedPreference.setIsNewlyAccount(true);
                // Save blocked user list
                String blockedUserLists = signupResponse.getBlockedUserList();
                BlockUserPreferences.getInstance().saveBlockedUsersList(blockedUserLists);
                GoogleReviewPreference googleReviewPreference = new GoogleReviewPreference();
                googleReviewPreference.saveTurnOffVersion(signupResponse.getSwitchBrowserVersion());
                googleReviewPreference.saveEnableGetFreePoint(signupResponse.isEnableGetFreePoint());
                googleReviewPreference.saveIsTurnOffUserInfo(signupResponse.isTurnOffUserInfo());
                Preferences.getInstance().saveHomePageUrl(signupResponse.getHomePage());

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                // Stores the yyyyMMdd birthday from the form.
                sharedPreference.saveBirthday(profileInfo.getBirthday());

                if (TextUtils.isEmpty(user.getAnotherSystemId())) {
                    sharedPreference.saveFacebookId(user.getAnotherSystemId());
                    sharedPreference.saveFacebookAvatar(user.getAvatar());
                    try {
                        // A name longer than 14 bytes in Shift_JIS is stored as its first 13 bytes
                        // decoded again; for example, "ABCDEFGHIJKLMNO" (15 bytes) is saved as
                        // "ABCDEFGHIJKLM".
                        byte[] byteName = profileInfo.getName().getBytes("Shift_JIS");
                        if (byteName.length > 14) {
                            byte[] newBytes = new byte[13];
                            for (int i = 0; i < 13; i++) {
                                newBytes[i] = byteName[i];
                            }
                            String newString = new String(newBytes, "Shift_JIS");
                            sharedPreference.saveUserName(newString);
                            LogUtils.d("DevTrace", "Save fb short name --- " + newString);
                        } else {
                            sharedPreference.saveUserName(profileInfo.getName());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Starts the avatar upload, or its no-image path, before switching screens.
                uploadAvatarToServer();
                int gender = sharedPreference.getGender();
                sharedPreference.getAgeVerification();
                sharedPreference.saveIsFillProfileDialogShowable(true);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("intent_finish_register_flag", 1);
                intent.putExtras(bundle);
                // The clear-task flags make MainActivity the only screen in the new task, and the
                // bundle carries intent_finish_register_flag = 1.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                //Track adjust finish register
                AdjustSdk.trackFinishRegister(sharedPreference.getUserType(), gender);
                startActivity(intent);
                getActivity().finish();
                break;
            // Code 2 shows the msg_common_registed_fail message with a plain OK button; every
            // other code goes to ErrorApiDialog.
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_error);
                builder.setMessage(R.string.msg_common_registed_fail);
                builder.setPositiveButton(R.string.common_ok, null);
                builder.show();
                break;
            default:
                ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
                break;
        }
    }

    /**
     * With an image path, the file is uploaded and the uploadImageProgress callbacks finish the
     * flow. Without one, the flow ends here.
     */
    private void uploadAvatarToServer() {
        // Upload avatar to server
        ImageUploader imageUploader = new ImageUploader(uploadImageProgress);
        final UserPreferences userPreferences = UserPreferences.getInstance();
        final String token = userPreferences.getToken();
        // has Avatar path
        if (!TextUtils.isEmpty(mImagePath)) {
            File imageFile = new File(mImagePath);
            // The file's MD5 hash is sent together with the file and token.
            String hash = ImageUtil.getMD5EncryptedString(imageFile);
            UploadImageRequest request = new UploadImageRequest(token, 3, imageFile, hash);
            LogUtils.d("Upload", "Upload image: " + request.toURL());
            imageUploader.execute(request);
        } else {
            // With no image, the dialog and action bar are reset, then MainActivity shows the
            // jump-to-profile prompt and other hosts move to MainActivity.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mActionBar != null) {
                mActionBar.setAllEnable(true);
            }
            if (getActivity() instanceof MainActivity) {
                showDialogAskGotoProfileWhenEditSuccessfully();
            } else {
                goToMainActivity();
            }
        }
    }

    /**
     * Upload callbacks. Each one resets the progress dialog and, in most paths, the action bar,
     * and decides the next screen from the host activity and the approval result.
     */
    private ImageUploader.UploadImageProgress uploadImageProgress = new ImageUploader.UploadImageProgress() {
        @Override
        public void uploadImageSuccess(UploadImageResponse response) {
            LogUtils.d(TAG, "uploadImageSuccess: " + response.getCode());
            clearFacebookAvata();
            UserPreferences sharedPreference = UserPreferences.getInstance();
            // An approved image becomes the avatar id; in MainActivity the menu is refreshed and
            // the jump-to-profile prompt is shown.
            if (response.getIsApproved() == 1) {
                // Save Avt ID
                sharedPreference.saveAvaId(response.getImgId());
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onMainMenuUpdate(5);
                }
                if (getActivity() instanceof MainActivity) {
                    showDialogAskGotoProfileWhenEditSuccessfully();
                }
            } else {
                Resources resources = BaseApp.get().getResources();
                String title = resources.getString(R.string.unapproved_image_dialog_title);
                String content = resources.getString(R.string.unapproved_image_dialog_content);

                // The unapproved-image notice is skipped when the activity is gone or finishing.
                // Its OK button continues navigation the same way as the no-image path.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(title);
                    builder.setMessage(content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() instanceof MainActivity) {
                                showDialogAskGotoProfileWhenEditSuccessfully();
                            } else {
                                goToMainActivity();
                            }
                        }
                    });
                    builder.show();
                }
                // Save Avt ID
                String avtId = response.getImgId();
                // The unapproved image id is saved both as pending and as under review.
                sharedPreference.savePendingAva(avtId);
                // Save review AVT ID
                sharedPreference.saveIsReviewAvatar(avtId);
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mActionBar != null) {
                mActionBar.setAllEnable(true);
            }
        }

        @Override
        public void uploadImageStart() {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        public void uploadImageFail(int code) {
            LogUtils.d(TAG, "uploadImageFail --- " + code);
            clearFacebookAvata();
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Code 30 shows the upload-error alert. Any other failure shows the jump-to-profile
            // prompt in MainActivity, and does nothing more elsewhere.
            if (code == 30) {
                if (getActivity() == null) {
                    return;
                }
                us.dalsano.chat.ui.customeview.AlertDialog.showUploadImageErrorAlert(getActivity());
            } else {
                if (getActivity() instanceof MainActivity) {
                    showDialogAskGotoProfileWhenEditSuccessfully();
                }
            }
            if (mActionBar != null) {
                mActionBar.setAllEnable(true);
            }
        }
    };

    private void goToMainActivity() {
        // Casts the host to ProfileRegisterActivity, so this must only run outside MainActivity,
        // as every caller here checks. The clear-task flags leave MainActivity alone in the new
        // task.
        final ProfileRegisterActivity activity = (ProfileRegisterActivity) getActivity();
        final Intent intent = new Intent(activity, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("intent_finish_register_flag", 1);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private void showDialogNameTooLong() {
        // Returns while a previous instance is still showing, so rapid keystrokes open only one
        // dialog.
        if (mDialogNameTooLong != null && mDialogNameTooLong.isShowing()) {
            return;
        }
        String title = getString(R.string.edit_my_profile_title);
        String message = getString(R.string.profile_name_too_long);
        mDialogNameTooLong = new CustomConfirmDialog(getActivity(), title, message, false);
        mDialogNameTooLong.setOnButtonClick(new CustomConfirmDialog.OnButtonClickListener() {
            @Override
            public void onYesClick() {
                // On OK button clicked
            }
        });
        mDialogNameTooLong.setCancelable(false);
        mDialogNameTooLong.show();
    }

    /**
     * Non-cancelable prompt after a successful edit. No goes back one page, and Yes replaces this
     * page with the user's profile.
     */
    private void showDialogAskGotoProfileWhenEditSuccessfully() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_my_profile_title);
        builder.setMessage(R.string.profile_reg_ask_jumpto_profile);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.profile_reg_ask_jumpto_profile_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mNavigationManager.goBack();
                    }
                };
                // The goBack call is posted to the handler, so it runs after the click callback
                // returns and the dismiss has been processed.
                new Handler().post(runnable);
            }
        });
        builder.setPositiveButton(R.string.profile_reg_ask_jumpto_profile_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String userId = UserPreferences.getInstance().getUserId();
                // The my-page entry passes FROM_EDIT_PROFILE to the profile page; the other entry
                // passes only the user id.
                if (!isFromMyPage) {
                    MyProfileFragment fragment = MyProfileFragment.newInstance(userId);
                    mNavigationManager.swapPage(fragment, false);
                } else {
                    MyProfileFragment fragment = MyProfileFragment.newInstance(userId, "FROM_EDIT_PROFILE");
                    mNavigationManager.swapPage(fragment, false);
                }
            }
        });
        AlertDialog profileDialog = builder.create();
        profileDialog.show();
    }

    /**
     * Enforces a 14-byte Shift_JIS limit on the name while typing.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (profileInfo != null) {
                try {
                    // Text over 14 bytes loses its last character and shows the warning, and the
                    // setText call runs this method again. For example, 15 ASCII letters become 14
                    // and are then stored; 8 full-width characters (16 bytes) become 7 (14 bytes).
                    if (s.toString().getBytes("Shift_JIS").length > 14) {
                        mEdtName.setText(s.subSequence(0, s.length() - 1));
                        showDialogNameTooLong();
                    } else {
                        profileInfo.setName(s.toString());
                    }

                } catch (UnsupportedEncodingException e) {
                    // If Shift_JIS is not available, the length limit is skipped and the text is
                    // stored as typed.
                    profileInfo.setName(s.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Downloads the stored facebookAvatar URL into a file in external storage, points mImagePath
     * at it so a later upload sends it, and shows it as the avatar.
     */
    private class LoadFBAvatarTask extends AsyncTask<String, Void, Bitmap> {

        public final static String IMG_NAME = "facebookavatar.jpg";
        private File imageFile;

        /**
         * Marks the downloaded file for deletion when the VM exits. It relies on onPreExecute
         * having set imageFile.
         */
        public void clearFacebookAvata() {
            imageFile.deleteOnExit();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so imageFile is set before the download
            // writes to it.
            super.onPreExecute();
            File directory = Environment.getExternalStorageDirectory();
            imageFile = new File(directory, IMG_NAME);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Copies the body in 1024-byte chunks until read returns -1, closes both streams, sets
            // mImagePath, and decodes the file. A malformed URL or an I/O error returns null.
            try {
                LogUtils.d("DevTrace", "LoadFBAvatarTask-doInBackground --- " + params[0] + "\nFile store --- " + imageFile.getAbsolutePath());
                final FileOutputStream outputStream = new FileOutputStream(imageFile);
                byte[] byteBuffer = new byte[1024];
                int byte_read;
                URL url = new URL(params[0]);
                final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                while ((byte_read = inputStream.read(byteBuffer)) > 0) {
                    outputStream.write(byteBuffer, 0, byte_read);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // Store path
                mImagePath = imageFile.getAbsolutePath();

                LogUtils.d("DevTrace", "Decode bitmap fb ---  " + mImagePath);

                return BitmapFactory.decodeFile(mImagePath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap from a failed download or decode leaves the current avatar unchanged.
            if (bitmap != null) {
                RoundedAvatarDrawable avatarDrawable = new RoundedAvatarDrawable(bitmap);
                mImgCircleAvatar.setImageDrawable(avatarDrawable);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard so it does not stay open after the form's view is gone.
        Utility.hideSoftKeyboard(getActivity());
    }

    /**
     * Shows the fill-profile alert only while registration is unfinished and the preference allows
     * it, then clears that preference so the alert appears once.
     */
    private void showDialogPleaseFillProfile() {
        //Check and show dialog about Please fill your profile.
        UserPreferences sharedPreference = UserPreferences.getInstance();
        int finishRegister = sharedPreference.getFinishRegister();
        boolean isFillProfileDialogShowable = sharedPreference.getIsFillProfileDialogShowable();
        if (finishRegister == 0 && isFillProfileDialogShowable) {
            String title = getString(R.string.flow_reg_dialog_fill_profile_title);
            String message = getString(R.string.flow_reg_dialog_fill_profile_message);
            ErrorApiDialog.showAlert(getActivity(), title, message);
            dialogPleazeFillProfileShowed = true;
            sharedPreference.saveIsFillProfileDialogShowable(false);
        }
    }

    public void backToFirstScreen() {
        // Only acts inside ProfileRegisterActivity. The region group JSON is read before clear()
        // and written back afterwards, so the cached region list survives the reset before sign-up
        // restarts.
        if (getActivity() instanceof ProfileRegisterActivity) {
            clearFacebookAvata();
            UserPreferences userPreferences = UserPreferences.getInstance();
            String regionGroupJson = UserPreferences.getInstance().getRegionGroupList();
            userPreferences.clear();
            UserPreferences.getInstance().setRegionGroupList(regionGroupJson);
            Intent intent = new Intent(getActivity(), SignUpActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two buttons exclusive. Checking male stores gender 0 and unchecks female; that
        // fires this method for female with false, which calls btnMale.setChecked(true) on an
        // already checked button, so the chain stops there. Female works the same way, storing 1.
        int buttonId = buttonView.getId();
        if (buttonId == R.id.btn_male) {
            if (profileInfo != null && isChecked)
                profileInfo.setGender(0);
            // The checked button is fully opaque and the other one is at half opacity.
            btnMale.setAlpha(isChecked ? 1f : .5f);
            btnFemale.setChecked(!isChecked);
            setTextGenderState(tvMale, isChecked);
        } else {
            if (profileInfo != null && isChecked)
                profileInfo.setGender(1);
            btnFemale.setAlpha(isChecked ? 1f : .5f);
            btnMale.setChecked(!isChecked);
            setTextGenderState(tvFemale, isChecked);
        }
    }

    /**
     * A checked label gets the highlight color and a checkmark icon; an unchecked one is white
     * with no icon (resource 0).
     */
    private void setTextGenderState(TextView tvGender, boolean isChecked) {
        tvGender.setTextColor(ContextCompat.getColor(getActivity(), isChecked ? R.color.button_color_negative : R.color.white));
        tvGender.setCompoundDrawablesWithIntrinsicBounds(isChecked ? R.drawable.ico_checkmark : 0, 0, 0, 0);
    }


    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    /**
     * Stores the entity list for whichever demo-image loader answered.
     */
    private void responseDemoImage(final int loaderIdDemoImage, DemoImageResponse responseDemoImage) {
        if (loaderIdDemoImage == LOADER_ID_DEMO_IMAGE_BAD) {
            demoImageBad = responseDemoImage.getDemoImageEntities();
        }
        if (loaderIdDemoImage == LOADER_ID_DEMO_IMAGE_GOOD) {
            demoImageGood = responseDemoImage.getDemoImageEntities();
        }
    }

    private void responseRegionList(GetRegionListResponse response) {
        // Caches the region groups, then selects the region for the country the server reports and
        // shows its name. Any exception, such as a null profileInfo or no region for that country,
        // is swallowed and leaves the row as it was.
        try {
            handleRegionResponse(response);
            Region region = mRegionUtils.getRegionFromCountryCode(response.getCountry());
            int regionID = region.getCode();
            setTextForRegion(regionID);
            profileInfo.setRegion(regionID);
        } catch (Exception e) {
        }
    }

    private void handleCountryCode() {
        // An empty stored country skips the lookup. A match sets the region code and shows the
        // region's alias, while setTextForRegion elsewhere shows the name.
        String countryName = LocationPreferences.getInstance().getLocationCoutryName();
        if (!countryName.isEmpty()) {
            Region region = RegionUtils.getInstance(getActivity().getApplicationContext()).getRegionFromCountryCode(countryName);
            if (region != null) {
                profileInfo.setRegion(region.getCode());
                mTxtRegion.setText(region.getAlias());
            }
        }
    }

    private void handleRegionResponse(GetRegionListResponse response) {
        // Only a code of 0 caches the list. It is stored as Gson JSON in preferences, which
        // backToFirstScreen keeps across a reset.
        if (response.getCode() != 0) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(response.getRegionGroupList());
        UserPreferences.getInstance().setRegionGroupList(json);
    }
}
