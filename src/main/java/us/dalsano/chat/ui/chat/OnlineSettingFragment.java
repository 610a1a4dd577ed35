/*
 * Lets the user set incoming voice and video call availability: two switches, a grid of 24 hours,
 * and a spinner for the appeal call waiting length, plus a step-by-step tooltip tutorial.
 * onCreateView wires the views and sends a get-settings request. receiveResponse routes each reply
 * by loader id: a loaded setting fills the switches, hours and spinner, then is sent straight back
 * as an automatic save. Done or back sends a manual save, and only a successful manual save leaves
 * the page. mHoursSelected holds the local-hour snapshot that is saved, sent and compared against
 * the grid.
 */
package us.dalsano.chat.ui.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tourguide.ntq.Overlay;
import tourguide.ntq.Shape;
import tourguide.ntq.ToolTip;
import tourguide.ntq.TourGuide;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.AccessedPagesRequest;
import us.dalsano.chat.connection.request.GetCallSettingRequest;
import us.dalsano.chat.connection.request.SetCallSettingRequest;
import us.dalsano.chat.connection.response.AccessPagesResponse;
import us.dalsano.chat.connection.response.GetCallSettingResponse;
import us.dalsano.chat.connection.response.SetCallSettingResponse;
import us.dalsano.chat.interfaces.BackCallBack;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.DispatchTouchLinearLayout;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.GridViewCustom;
import us.dalsano.chat.ui.customeview.NavigationBar;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Acts as the loader receiver for its own requests, the grid adapter's select-all callback and the
 * host's back-press hook.
 */
public class OnlineSettingFragment extends BaseFragment implements ResponseReceiver
        , TimerSettingCallAdapter.OnSelectedTimeWaiting, BackCallBack {

    /**
     * Loader ids, each paired with one response type in parseResponse and one handler in
     * receiveResponse; automatic and manual saves use the same request class and differ only in
     * whether success navigates back.
     */
    private static final int REQUEST_GET_CALL = 0;
    private static final int REQUEST_SET_CALL = 1;
    private static final int REQUEST_AUTO_SET_CALL = 2;

    /**
     * Keys shared by the getInstance arguments and the saved instance state bundle.
     */
    private static final String KEY_IS_VOICE = "is_voice";
    private static final String KEY_IS_VIDEO = "is_video";
    private static final String KEY_HOURS_SELECTED = "hours_selected";

    private int timeWaitingServer; //The time of appealing call waiting get from  get_call api
    private int timeWaitingLocal; //The time of appealing call which selected on spinner
    /**
     * Declared apart from the other loader ids but dispatched through the same two switches.
     */
    private static final int REQUEST_ACCESS_PAGES = 1000;

    /**
     * Local hours (0 to 23) last loaded or sent; replaced by a copy of the adapter's set in
     * requestSettingCall and converted to GMT in onSetCallReceiver.
     */
    private Set<Integer> mHoursSelected;
    private TimerSettingCallAdapter mTimerAdapter;

    private SwitchCompat cbxVoice;
    private SwitchCompat cbxVideo;

    private ToggleButton mToggleSettingCall;
    private CheckBox mSelectAll;
    private GridViewCustom mGridHoursCall;
    private Spinner mSpinner;
    private TextView mTvTimeAvailable;


    private ProgressDialog progressDialog;
    private View voiceView;
    private View videoView,disableView;
    private TextView textAcceptIncomingCall,txtCallWaitingDes;
    /**
     * Counts every spinner selection callback, including programmatic ones; requestSettingCall
     * sends timeWaitingLocal only once this is above 1, otherwise null.
     */
    private int countSelectItem;

    private DispatchTouchLinearLayout layoutFrame;
    private TourGuide tooltipsTutorialSettingCall;
    private LayoutInflater inflater;
    /**
     * Minutes last chosen while at least one call type was on; 0 means nothing to restore, so
     * checkSettingCall skips reselection.
     */
    private int appealCallWaitingToSave=0;

    private UserPreferences userPreferences;

    /**
     * Passes the initial switch states as fragment arguments under the same keys
     * onSaveInstanceState uses.
     */
    public static OnlineSettingFragment getInstance(boolean isVoice, boolean isVideo) {
        OnlineSettingFragment fragment = new OnlineSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_VOICE, isVoice);
        bundle.putBoolean(KEY_IS_VIDEO, isVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isVoice = false;
        boolean isVideo = false;

        if (savedInstanceState != null) {
            isVoice = savedInstanceState.getBoolean(KEY_IS_VOICE);
            isVideo = savedInstanceState.getBoolean(KEY_IS_VIDEO);

            ArrayList<Integer> hours = savedInstanceState.getIntegerArrayList(KEY_HOURS_SELECTED);
            if (hours != null)
                mHoursSelected = new HashSet<>(hours);
        }

        if (voiceView != null) {
            cbxVoice.setChecked(isVoice);
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbxVoice.setChecked(!cbxVoice.isChecked());
                }
            });
        }

        if (videoView != null) {
            cbxVideo.setChecked(isVideo);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbxVideo.setChecked(!cbxVideo.isChecked());
                }
            });
        }

        if (mHoursSelected == null)
            mHoursSelected = new HashSet<>();

        // Lets the window shrink when the keyboard opens instead of covering the content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_VOICE, cbxVoice.isChecked());
        outState.putBoolean(KEY_IS_VIDEO, cbxVideo.isChecked());

        if (mTimerAdapter.getNumberChecked() != null)
            outState.putIntegerArrayList(KEY_HOURS_SELECTED, new ArrayList<>(mTimerAdapter.getNumberChecked()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_setting, container, false);
        initView(v);
        setUpNavigationBar();

        requestGetSettingCall();

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mTimerAdapter == null) {
            mTimerAdapter = new TimerSettingCallAdapter(getContext());
        }
        mTimerAdapter.setOnSelectedTimeWaiting(this);
        mGridHoursCall.setAdapter(mTimerAdapter);

        mTimerAdapter.setNumberChecked(mHoursSelected);

        checkSettingCall();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setShowNotification(true);
        clearNavigationRightTitle(R.string.common_done);
    }

    /**
     * Shared by both switches so that any toggle, whether by the user or by onGetCallReceiver,
     * re-evaluates the overlay and spinner.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckBoxChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checkSettingCall();
        }
    };

    private void initView(View v) {
        voiceView = v.findViewById(R.id.cbx_is_voice_layout);
        cbxVoice = (SwitchCompat) v.findViewById(R.id.cbx_is_voice);

        videoView = v.findViewById(R.id.cbx_is_video_layout);
        cbxVideo = (SwitchCompat) v.findViewById(R.id.cbx_is_video);

        cbxVoice.setOnCheckedChangeListener(mOnCheckBoxChange);
        cbxVideo.setOnCheckedChangeListener(mOnCheckBoxChange);

        txtCallWaitingDes = (TextView) v.findViewById(R.id.txt_call_waiting_description);

        mToggleSettingCall = (ToggleButton) v.findViewById(R.id.toggle_setting_call);
        mSelectAll = (CheckBox) v.findViewById(R.id.checked_all);
        mGridHoursCall = (GridViewCustom) v.findViewById(R.id.gird_setting_call_waiting);

        disableView = v.findViewById(R.id.disable_view);
        // Registering a listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the controls underneath.
        disableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mToggleSettingCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Drives the grid from the checkbox; the reverse direction arrives through
        // hasSelectAllTime.
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectAll.isChecked()) {
                    mTimerAdapter.selectAll();
                } else {
                    mTimerAdapter.unSelectAll();
                }
            }
        });

        layoutFrame = (DispatchTouchLinearLayout)v.findViewById(R.id.layout_frame);
        mSpinner = v.findViewById(R.id.spinner);
        mTvTimeAvailable = v.findViewById(R.id.tv_time_available);
        // The spinner starts disabled on the first entry until the server reply supplies the
        // stored value.
        setupSpinner(false, 0, null, false, false);
    }



    private void requestGetSettingCall() {
        // Loads the current setting; the reply goes to onGetCallReceiver.
        UserPreferences pref = UserPreferences.getInstance();
        String token = pref.getToken();

        restartRequestServer(REQUEST_GET_CALL, new GetCallSettingRequest(token));
    }

    private void requestSettingCall(boolean isAutoSet) {
        // Builds the save request from the current UI. Hours stay null when there is no adapter;
        // otherwise the adapter's local hours are copied into mHoursSelected and each is converted
        // to GMT for the request. The waiting time is sent only after more than one spinner
        // callback, so a count of 1 sends null. isAutoSet only picks the loader id, which decides
        // later whether success navigates back.
        Set<Integer> hours = null;

        if (mTimerAdapter != null) {
            hours = new ArraySet<>();

            // mHoursSelected keeps a copy of the adapter's set, so later grid edits show up in
            // hasChangeSettingCallWaiting.
            mHoursSelected = new HashSet<>(mTimerAdapter.getNumberChecked());

            for(Integer item : mHoursSelected) {
                hours.add(Utility.convertToGMTHour(item));
            }
        }

        UserPreferences pref = UserPreferences.getInstance();
        String token = pref.getToken();
        SetCallSettingRequest setCallSettingRequest = new SetCallSettingRequest(token, cbxVoice.isChecked(), cbxVideo.isChecked(), hours, (countSelectItem > 1) ? timeWaitingLocal : null);

        if(isAutoSet) {
            restartRequestServer(REQUEST_AUTO_SET_CALL, setCallSettingRequest);
        } else
            restartRequestServer(REQUEST_SET_CALL, setCallSettingRequest);
    }

    public void onRightNaviButtonClicked() {
        // Sends a manual save directly, without the age check that onDone applies.
        requestSettingCall(false);
    }

    @Override
    public void startRequest(int loaderId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.waiting));
        }

        if (!progressDialog.isShowing() )
            progressDialog.show();
    }

    private void setUpNavigationBar() {
        // Shows the back button and a Done title on the right, which onDestroyView clears again.
        final NavigationBar navigationBar = getNavigationBar();
        navigationBar.setNavigationLeftVisibility(View.VISIBLE);
        navigationBar.setCenterTitle(R.string.incoming_setting_title);
        navigationBar.setNavigationRightTitle(R.string.common_done);
    }

    private void onGetCallReceiver(GetCallSettingResponse response) {

        int errorCode = response.getCode();

        switch (errorCode) {
            case 0: {
                UserPreferences userPreferences = UserPreferences.getInstance();

                boolean isVoiceWaiting = response.isVoiceWaiting();
                // Each switch and its stored preference are written only when the server value
                // differs; setChecked then fires mOnCheckBoxChange and checkSettingCall.
                if (isVoiceWaiting != cbxVoice.isChecked()) {
                    cbxVoice.setChecked(isVoiceWaiting);

                    userPreferences.saveEnableVoiceCall(isVoiceWaiting);
                }

                boolean isVideoWaiting = response.isVideoWaiting();
                if (isVideoWaiting != cbxVideo.isChecked()) {
                    cbxVideo.setChecked(isVideoWaiting);

                    userPreferences.saveEnableVideoCall(isVideoWaiting);
                }

                Set<Integer> hoursGMT = response.getOnCallTimes();

                // Hours 0 to 23 are added to the returned set before conversion, so each of the 24
                // GMT hours is converted to local time and added to mHoursSelected, on top of
                // whatever it already held.
                for (int i=0;i<24;i++)
                    hoursGMT.add(i);

                for (Integer item : hoursGMT) {
                    if (mHoursSelected == null)
                        mHoursSelected = new ArraySet<>(hoursGMT.size());

                    mHoursSelected.add(Utility.convertToLocalHour(item));
                }

                // The select-all box is checked only when the snapshot holds 24 distinct hours.
                boolean isCheckAll = mHoursSelected != null && mHoursSelected.size() == 24;
                mSelectAll.setChecked(isCheckAll);

                if (mTimerAdapter != null) {
                    // The adapter gets the snapshot and then has every hour selected.
                    mTimerAdapter.setNumberChecked(mHoursSelected);
                    mTimerAdapter.selectAll();
                }

                checkSettingCall();

                //Everytime we get current setting, we'll update hours about online & call settings
                requestSettingCall(true);

                // The stored minutes decide the spinner's initial entry; the availability string
                // feeds the text below it.
                int appealCallWaiting = response.getAppealCallWaiting();
                String availableTimeForCallWaiting = response.getAppealCallWaitingTime();
                timeWaitingServer = appealCallWaiting;

                //We also need set value appealCallWaiting for spinner
                setupSpinner(true, appealCallWaiting, availableTimeForCallWaiting, isVoiceWaiting, isVideoWaiting);

                // The tutorial starts only after a successful load and only while the preference
                // flag is set; handlerAccessPagesRequest clears that flag.
                if(UserPreferences.getInstance().isShouldShowTooltipsIncomingSetting()){
                    showTooltips();
                }

            } break;

            case 101: {
                // Leaves the spinner on its first entry and disabled, as before any setting was
                // loaded.
                setupSpinner(false, 0, null, false, false);
            } break;

            default: {
            } break;
        }
    }

    private void onSetCallReceiver(SetCallSettingResponse response, boolean isAutoSet) {
        // On success the switch states come from the UI, not the response, and the hours saved are
        // mHoursSelected converted to GMT, which requestSettingCall refreshed just before sending.
        int errorCode = response.getCode();

        switch (errorCode) {
            case 0: {
                //Save service status
                final UserPreferences pref = UserPreferences.getInstance();

                pref.saveEnableVoiceCall(cbxVoice.isChecked());
                pref.saveEnableVideoCall(cbxVideo.isChecked());

                //Convert selected local hours to GMT hours
                Set<Integer> hoursGMT = new ArraySet<>(mHoursSelected.size());

                for (Integer item : mHoursSelected) {
                    hoursGMT.add(Utility.convertToGMTHour(item));
                }

                pref.saveOnlineHoursGMT(hoursGMT);

                if (!isAutoSet) {
                    // Navigation is posted to run after receiveResponse finishes, including the
                    // progress dialog dismissal; automatic saves stay on the page.
                    Handler handler = new Handler();
                    Runnable runner = new Runnable() {
                        @Override
                        public void run() {
                            mNavigationManager.goBack();
                        }
                    };

                    handler.post(runner);
                }
            } break;

            default: {
            } break;
        }
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        if(getActivity() != null) {
            getLoaderManager().destroyLoader(loader.getId());
        }else
            return;

        int errorCode = response.getCode();
        // Any nonzero code shows the error dialog; each handler below checks the code itself, and
        // the progress dialog is still dismissed at the end of this method.
        if (errorCode != 0) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, errorCode);
        }

        // Each id is cast to the type parseResponse built for it; unknown ids fall through to the
        // dialog dismissal.
        switch (loader.getId()) {
            case REQUEST_GET_CALL:
                onGetCallReceiver((GetCallSettingResponse) response);
                break;

            case REQUEST_SET_CALL:
                onSetCallReceiver((SetCallSettingResponse) response, false);
                break;

            case REQUEST_AUTO_SET_CALL:
                onSetCallReceiver((SetCallSettingResponse) response, true);
                break;

            case REQUEST_ACCESS_PAGES:
                handlerAccessPagesRequest((AccessPagesResponse) response);
                break;
        }

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showDialogReviewAppealComment() {
        // A non-cancelable message dialog whose single Yes button only dismisses it.
        final CustomConfirmDialog reviewDialog = new CustomConfirmDialog(getActivity(), null, getString(R.string.appeal_comment_update_dialog_review), false);
        reviewDialog.setCanceledOnTouchOutside(false);
        reviewDialog.setCancelable(false);

        reviewDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        reviewDialog.show();
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData responseData, int requestType) {
        switch (loaderId) {
            case REQUEST_GET_CALL:
                return new GetCallSettingResponse(responseData);

            case REQUEST_SET_CALL:
            case REQUEST_AUTO_SET_CALL:
                return new SetCallSettingResponse(responseData);

            case REQUEST_ACCESS_PAGES:
                return new AccessPagesResponse(responseData);
        }

        return null;
    }

    public void onDone() {
        // When the age check blocks the save, confirming opens the age verification web page in
        // place of this one and the settings are not sent; cancelling does nothing, leaving the
        // user on this page.
        if (!UserPreferences.getInstance().isVerifiedAge() && (cbxVoice.isChecked() || cbxVideo.isChecked())) { //neu chua verify ma bat len thi phai verify truoc
            Utility.showDialogVerifiedAge(getChildFragmentManager(), new VerifiedAgeDialog.VerifiedAgeListener() {
                @Override
                public void onVerifiedAge() {
                    if(mNavigationManager != null)
                        mNavigationManager.replacePage(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_VERIFY_AGE));
                }

                @Override
                public void onCancel() {

                }
            });
        } else
            requestSettingCall(false);
    }

    private boolean hasChangeSettingCallWaiting() {
        // Only the hour selection is compared, not the switches or spinner. Example: snapshot {9,
        // 10} and grid {9, 11} have the same size, but 11 is missing from the snapshot, so the
        // result is true. mTimerAdapter is dereferenced here, so it must exist.
        if(mHoursSelected != null && mTimerAdapter.getNumberChecked() != null) {
            if(mHoursSelected.size() != mTimerAdapter.getNumberChecked().size()) {
                return true;
            } else {
                for (Integer item : mTimerAdapter.getNumberChecked()) {
                    if (!mHoursSelected.contains(item))
                        return true;
                }
            }
        }

        return false;
    }

    public void goBack() {
        // Unsaved hour changes go through onDone, which leaves the page only after a successful
        // save; otherwise the page closes at once.
        if(hasChangeSettingCallWaiting()) {
            onDone();
        } else {
            mNavigationManager.goBack();
        }
    }

    public void showDialogSaveSettingCallWaiting() {
        // Save runs the same path as Done; Close leaves without saving. Touching outside does not
        // dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_save_setting_call_waiting_title);
        builder.setMessage(R.string.dialog_save_setting_call_waiting_msg);
        builder.setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnlineSettingFragment.this.onDone();
            }
        });
        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNavigationManager.goBack();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void hasSelectAllTime(boolean isAll) {
        if(isAll) {
            mSelectAll.setChecked(true);
        } else {
            mSelectAll.setChecked(false);
        }
    }

    private void checkSettingCall(){
        // With both switches off, the overlay blocks the controls and the spinner goes to entry 0
        // and is greyed out. With either on, the overlay is removed and the spinner is re-enabled.
        // If appealCallWaitingToSave is set it is restored, for example 120 minutes selects H2 at
        // position 3. Because the selection listener never overwrites appealCallWaitingToSave
        // while both are off, switching a call type back on brings back the earlier choice.
        if (disableView==null || cbxVideo == null || cbxVoice == null) return;

        if (!cbxVideo.isChecked() && !cbxVoice.isChecked()){
            disableView.setVisibility(View.VISIBLE);
        }else{
            if (appealCallWaitingToSave!=0)
                for (int i=0;i< AppealTime.values().length;i++){
                    if (AppealTime.values()[i].getMin() == appealCallWaitingToSave){
                        mSpinner.setSelection(i);
                    }
                }

            disableView.setVisibility(View.GONE);
            setEnableSelectSpinner(true, ContextCompat.getColor(mAppContext,R.color.primary));
        }

        if (cbxVideo.isChecked() || cbxVoice.isChecked()){

        }else{
            mSpinner.setSelection(0);
            setEnableSelectSpinner(false, ContextCompat.getColor(mAppContext,R.color.disable));
        }
    }


    /**
     * Spinner entries in display order: the ordinal is the spinner position, toString is the label
     * ArrayAdapter shows, and getMin is the minutes sent to and matched against the server.
     */
    private enum AppealTime {
        NONE("Not set", 0),
        M30("30 minutes", 30),
        H1("1 hour", 1*60),
        H2("2 hours", 2*60),
        H3("3 hours", 3*60),
        H4("4 hours", 4*60),
        H5("5 hours", 5*60),
        H6("6 hours", 6*60)
        ;


        private String time;
        private int min;

        AppealTime(String s, int i) {
            this.time = s;
            this.min = i;
        }

        @Override
        public String toString() {
            return time;
        }

        public int getMin(){
            return min;
        }
    }

    private void setupSpinner(boolean isSetUp, int appealCallWaitingSelected,  String availableTimeForCallWaiting, final boolean isVoiceWaiting, final boolean isVideoWaiting) {

        ArrayAdapter arrayAdapter = new ArrayAdapter<>(mAppContext, R.layout.item_spinner, AppealTime.values());
        mSpinner.setAdapter(arrayAdapter);

        if (!isSetUp) {
            mSpinner.setSelection(0, false);
            setEnableSelectSpinner(false, ContextCompat.getColor(mAppContext,R.color.disable));
            return;
        } else {
            setEnableSelectSpinner(true, ContextCompat.getColor(mAppContext, R.color.black_light));
        }

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countSelectItem ++;

                AppealTime appealTime = AppealTime.values()[position];

                // timeWaitingLocal follows every selection, even while disabled, but only reaches
                // the request once countSelectItem is above 1.
                timeWaitingLocal = appealTime.getMin();

                // While both call types are off the shown item is greyed, and the return keeps
                // appealCallWaitingToSave from being reset by the forced selection of entry 0.
                if (!cbxVideo.isChecked() && !cbxVoice.isChecked()){
                    TextView tv = (TextView)parent.getChildAt(0);
                    if(tv != null)
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.disable));
                    return;
                }

                appealCallWaitingToSave = timeWaitingLocal;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The availability line appears only when the conversion yields non-empty text; otherwise
        // the view keeps its previous state.
        if (availableTimeForCallWaiting != null) {
            String time = Utility.convertMinToHourMin(mAppContext, availableTimeForCallWaiting);
            if (!TextUtils.isEmpty(time)) {
                mTvTimeAvailable.setVisibility(View.VISIBLE);
                mTvTimeAvailable.setText(String.format(getResources().getString(R.string.call_waiting_time_available), time));
            }
        }

        for (int i = 0;i< AppealTime.values().length; i++) {
            if (AppealTime.values()[i].getMin() == appealCallWaitingSelected) {
                mSpinner.setSelection(i);
                appealCallWaitingToSave = appealCallWaitingSelected;
            }
        }

        if (!isVideoWaiting && !isVoiceWaiting) {
            setEnableSelectSpinner(false, ContextCompat.getColor(mAppContext,R.color.disable));
        }

    }

    private void setEnableSelectSpinner(boolean enable, int color) {
        // The selected item's view may not exist before the spinner is laid out, in which case
        // only the enabled state changes.
        if (mSpinner != null) {
            mSpinner.setEnabled(enable);
            TextView tv = (TextView) mSpinner.getSelectedView();
            if (tv != null)
                tv.setTextColor(color);
        }
    }

    @Override
    public boolean callBack() {
        if(tooltipsTutorialSettingCall !=null){
            tooltipsTutorialSettingCall.cleanUp();
            tooltipsTutorialSettingCall =null;

            updateAccessPages();
            return true;
        }
        return false;
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is kept so the tutorial can find its target views; the inflater uses the
        // application context.
        mRootView = view;
        inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userPreferences = UserPreferences.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tooltipsTutorialSettingCall !=null){
            tooltipsTutorialSettingCall.cleanUp();
        }
    }

    //<-----------------Handler tutorial------------------>
    private int numberTooltips=0;
    private View mRootView;


    private void showTooltips() {
        // Callers set numberTooltips before calling, since initTooltipsTutorial and
        // handlerShowTutorial both read it.
        switch (numberTooltips) {
            case 0:
                showTooltipsTutorialFirst();
                break;
            case 1:
                showTooltipsTutorialOne();
                break;
            case 2:
                showTooltipsTutorialTwo();
        }
    }

    private void showTooltipsTutorialFirst() {
        // Intro step: its Back button ends the tutorial and its Next button moves to step 1.
        setShowNotification(false);

        View tooltips = inflater.inflate(R.layout.tooltips_first, null);

        initTooltipsTutorial(tooltips);

        TextView txtTitle = (TextView) tooltips.findViewById(R.id.tooltips_first_title);

        txtTitle.setGravity(Gravity.START);
        txtTitle.setText(getString(R.string.tooltips_setting_call_title));

        TextView txtContent = (TextView) tooltips.findViewById(R.id.tooltips_first_content);
        txtContent.setText(getString(R.string.tooltips_setting_call_content));
        Button btnBack = (Button) tooltips.findViewById(R.id.tooltips_first_btn_back);
        handlerTooltipsClose(btnBack);
        Button btnNext = (Button) tooltips.findViewById(R.id.tooltips_first_btn_next);
        handlerTooltipsNext(btnNext, 1);
        handlerShowTutorial();
        setShowNotification(false);
    }

    private void showTooltipsTutorialOne() {
        // Back here clears the overlay and returns to step 0, Next goes to step 2, and Close ends
        // the tutorial.
        View tooltips = inflater.inflate(R.layout.tooltips_for_call_settings, null, false);
        initTooltipsTutorial(tooltips);
        TextView tvDescription = tooltips.findViewById(R.id.tooltips_description);
        tvDescription.setText(Html.fromHtml(getString(R.string.tooltips_setting_call_description_one)));

        Button btnBack=(Button)tooltips.findViewById(R.id.tooltips_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tooltipsTutorialSettingCall !=null) {
                    tooltipsTutorialSettingCall.cleanUp();
                }
                tooltipsTutorialSettingCall =null;
                numberTooltips=0;
                showTooltips();
            }
        });

        Button btnNext = (Button) tooltips.findViewById(R.id.tooltips_next);
        handlerTooltipsNext(btnNext, 2);

        Button btnClose = (Button) tooltips.findViewById(R.id.tooltips_close);
        handlerTooltipsClose(btnClose);

        handlerShowTutorial();
        setShowNotification(false);
    }

    private void showTooltipsTutorialTwo() {
        // Final step: the title and back button are hidden and the single button ends the
        // tutorial.
        View tooltips = inflater.inflate(R.layout.tooltips_first, (ViewGroup) getActivity().getWindow().getDecorView(), false);

        TextView txtTitle = (TextView) tooltips.findViewById(R.id.tooltips_first_title);
        txtTitle.setVisibility(View.GONE);
        TextView txtContent = (TextView) tooltips.findViewById(R.id.tooltips_first_content);
        txtContent.setText(Html.fromHtml(getString(R.string.tooltips_setting_call_description_two)));
        Button btnBack = (Button) tooltips.findViewById(R.id.tooltips_first_btn_back);
        btnBack.setVisibility(View.GONE);
        Button btnNext = (Button) tooltips.findViewById(R.id.tooltips_first_btn_next);
        btnNext.setText(getString(R.string.tooltips_setting_call_close));

        // Places the tooltip above the waiting-time section when that section starts in the lower
        // half of the screen. Example: a 1920-pixel-high display and a top of 1100 give 1100 >
        // 960, so TOP is used; otherwise it stays below.
        int gravity = Gravity.BOTTOM;
        View callWaitingLayout = mRootView.findViewById(R.id.layout_setting_call_waiting);
        if (callWaitingLayout != null) {
            int[] pos = new int[2];
            callWaitingLayout.getLocationOnScreen(pos);
            int top = pos[1];

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            if (top > height / 2)
                gravity = Gravity.TOP;
        }
        initTooltipsTutorial(tooltips, gravity);

        handlerTooltipsClose(btnNext);
        handlerShowTutorial();
        setShowNotification(false);
    }

    private void initTooltipsTutorial(View tooltipView) {
        initTooltipsTutorial(tooltipView, -1);
    }

    private void initTooltipsTutorial(View tooltipView, int gravity) {
        // Builds a guide only when none exists, so each step's Next, Back and Close handlers null
        // the field first. Step 0 positions the tooltip against the screen, step 2 against the
        // highlighted view with the given gravity, and step 1 keeps getTooltips' default. The -1
        // from the one-argument overload is used only on the step 2 path.
        if (tooltipsTutorialSettingCall == null) {
            if (numberTooltips == 0) {
                tooltipsTutorialSettingCall = TourGuide.init(getActivity())
                        .setPointer(null)
                        .setToolTip(getTooltips(tooltipView).setGravityType(ToolTip.GRAVITY_TYPE.SCREEN))
                        .setOverlay(getOverLay());
            }else if (numberTooltips==2) {
                tooltipsTutorialSettingCall = TourGuide.init(getActivity())
                        .setPointer(null)
                        .setToolTip(getTooltips(tooltipView).setGravityType(ToolTip.GRAVITY_TYPE.FOCUS).setGravity(gravity))
                        .setOverlay(getOverLay());
            }
            else {
                tooltipsTutorialSettingCall=TourGuide.init(getActivity()).setPointer(null).setToolTip(getTooltips(tooltipView)).setOverlay(getOverLay());
            }
        }
    }

    private ToolTip getTooltips(View tooltipView) {
        // The tooltip uses the layout's tooltips_view_group as its custom view, stretched to fill
        // its parent, with a background colour of 0, which is fully transparent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout viewGroup = (LinearLayout) tooltipView.findViewById(R.id.tooltips_view_group);
        return new ToolTip()
                .setShadow(false)
                .setGravityType(ToolTip.GRAVITY_TYPE.SCREEN_FOCUS)
                .setLayoutParam(layoutParams)
                .setCustomView(viewGroup)
                .setBackgroundColor(0);
    }

    private Overlay getOverLay() {
        // Overlay for every step, configured with disableClickThroughHole(true).
        return new Overlay().disableClickThroughHole(true);
    }

    private void handlerTooltipsClose(Button btnClose) {
        // Ends the tutorial at step 3, restores notifications and reports the page as accessed so
        // the preference flag can be cleared.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tooltipsTutorialSettingCall !=null)
                    tooltipsTutorialSettingCall.cleanUp();
                tooltipsTutorialSettingCall =null;

                setShowNotification(true);
                numberTooltips = 3;
                updateAccessPages();
            }
        });
    }

    private void handlerTooltipsNext(Button btnNext, final int positionTutorial) {
        // Clears the current guide so initTooltipsTutorial builds a new one for the target step,
        // then shows that step.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tooltipsTutorialSettingCall !=null)
                    tooltipsTutorialSettingCall.cleanUp();
                tooltipsTutorialSettingCall =null;

                setShowNotification(false);
                numberTooltips = positionTutorial;
                showTooltips();
            }
        });
    }

    private void handlerShowTutorial() {
        // Step 1 highlights the video row, the navigation bar's right button and the voice row;
        // step 2 highlights the waiting-time section; step 0 highlights nothing.
        // tooltipsTutorialSettingCall must already be built by initTooltipsTutorial.
        Shape shape = new Shape(Shape.Style.RECTANGLE).setHolePadding(0);
        switch (numberTooltips) {
            case 1:
                tooltipsTutorialSettingCall.playOn(mRootView.findViewById(R.id.cbx_is_video_layout), shape)
                        .playOn(mActionBar.getView().findViewById(R.id.cv_navigation_bar_btn_right), shape)
                        .playOn(mRootView.findViewById(R.id.cbx_is_voice_layout), shape)
                        .setPositionViewShowTip(0);
                break;
            case 2:
                tooltipsTutorialSettingCall.playOn(mRootView.findViewById(R.id.layout_setting_call_waiting), shape)
                        .setPositionViewShowTip(0);
                break;
        }
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                tooltipsTutorialSettingCall.show();
            }
        };
        new Handler().postDelayed(runner, 50); // Jump to the thread for Android to draw UI over.
    }

    public void updateAccessPages() {
        // Sends the accessed-pages request with the fixed value 3; the reply comes back through
        // receiveResponse to handlerAccessPagesRequest.
        setShowNotification(true);
        restartRequestServer(REQUEST_ACCESS_PAGES, new AccessedPagesRequest(UserPreferences.getInstance().getToken(),3));
    }

    public void handlerAccessPagesRequest(Response response) {
        // Only a successful reply clears the flag, so after a failure the tutorial shows again the
        // next time settings load.
        int code = response.getCode();
        if (code == 0) {
            UserPreferences.getInstance().saveShowTooltipsIncomingSetting(false);
        }
    }
}
