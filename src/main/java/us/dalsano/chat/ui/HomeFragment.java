/*
 * Runs the home screen: a view pager of people-list tabs, a top banner slider, a buy-point button,
 * a chain of startup popups and a step-by-step tooltip tutorial. Server calls go out through
 * restartRequestServer or requestServer with a loader id; parseResponse turns each id into its
 * response class, and receiveResponse dispatches on that class, usually destroying the loader and
 * passing the result to a handle method. Startup popups chain: onStart shows the mission dialog or
 * calls showLoginBonus, which shows the tutorial instead while its preference flag is set. Leaving
 * the tutorial sends the accessed-pages request, whose answer clears that flag and calls
 * showLoginBonus again, which can lead on to the time-limited offer and then news. The tutorial
 * step in numberTooltips and the overlay in tooltipsTutorialMeetPeople are shared by all the
 * tutorial click handlers.
 */
package us.dalsano.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
import us.dalsano.chat.connection.request.CheckUserCMCodeRequest;
import us.dalsano.chat.connection.request.GetHistoryNumberRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.request.ListNewsRequest;
import us.dalsano.chat.connection.request.MeetPeopleRequest;
import us.dalsano.chat.connection.request.PopUpPointRequest;
import us.dalsano.chat.connection.request.TopBannerListRequest;
import us.dalsano.chat.connection.request.UserInfoRequest;
import us.dalsano.chat.connection.response.AccessPagesResponse;
import us.dalsano.chat.connection.response.CheckUnlockResponse;
import us.dalsano.chat.connection.response.CheckUserCmCodeResponse;
import us.dalsano.chat.connection.response.GetNumberResponse;
import us.dalsano.chat.connection.response.ListNewsResponse;
import us.dalsano.chat.connection.response.ListPopupPointResponse;
import us.dalsano.chat.connection.response.MeetPeopleResponse;
import us.dalsano.chat.connection.response.MeetPeopleSettingResponse;
import us.dalsano.chat.connection.response.TopBannerListResponse;
import us.dalsano.chat.connection.response.UserInfoResponse;
import us.dalsano.chat.entity.ConversationItem;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.entity.News;
import us.dalsano.chat.entity.PopUpGetPoints;
import us.dalsano.chat.entity.TopBanner;
import us.dalsano.chat.event.BackEvent;
import us.dalsano.chat.event.ConversationChangeEvent;
import us.dalsano.chat.event.NewsEvent;
import us.dalsano.chat.interfaces.BackCallBack;
import us.dalsano.chat.ui.banner.SlideBannerAdapter;
import us.dalsano.chat.ui.connection.ConnectionFragment;
import us.dalsano.chat.ui.customeview.BadgeTextView;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.GetPointDialog;
import us.dalsano.chat.ui.customeview.LoginBonusDialog;
import us.dalsano.chat.ui.customeview.TimeLimitedOfferDialog;
import us.dalsano.chat.ui.customeview.gestures.HandleVelocityGesture;
import us.dalsano.chat.ui.mission.newbie_mission.NewMissionDialog;
import us.dalsano.chat.ui.mission.newbie_mission.NewbieMissionsFragment;
import us.dalsano.chat.ui.notification.list_news.NewsDialog;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.ui.point.freepoint.FreePointGetActivity;
import us.dalsano.chat.ui.profile.SliderProfileFragment;
import us.dalsano.chat.ui.search.SearchSettingFragment;
import us.dalsano.chat.ui.settings.MeetPeopleSetting;
import us.dalsano.chat.util.ErrorString;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.preferece.LocationPreferences;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * {@link Fragment} using to search users.
 * 
 * @see Fragment
 */
public class HomeFragment extends BaseFragment implements ResponseReceiver,
        View.OnClickListener, AdapterView.OnItemClickListener, BackCallBack,
		BaseSliderView.OnSliderClickListener {

	/**
	 * Log tag passed to LogUtils by the request and response code.
	 */
	private static final String TAG = "HomeFragment";

	/**
	 * Bundle key for isShowFilter; written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String KEY_IS_SHOW_FILTER_PANEL = "key_is_show_filter_panel";
	/**
	 * Bundle key for the banner list, so a recreated view can restore the banners it had before
	 * the next banner response arrives.
	 */
	private static final String KEY_LIST_BANNER = "key_list_banner";
	/**
	 * Loader ids. parseResponse picks the response class by id alone, so each id must differ from
	 * the others and from ACCESSED_PAGES_REQUEST (1000).
	 */
	private static final int LOADER_MEETPEOPLE = 0;
	private static final int LOADER_GET_MEET_PEOPLE_SETTING = 1;
	private static final int LOADER_ID_CHECK_UNLOCK = 2;
	private static final int LOADER_GET_ATTENDTION_NUMBER = 4;
	private static final int LOADER_GET_NEWS = 5;
	private static final int LOADER_GET_POPUP_GET_POINTS = 6;
	private static final int LOADER_GET_TOP_BANNER = 8;
	private static final int LOADER_GET_MY_INFO = 9;
	private static final int LOADER_ID_CHECK_USER_CM_CODE = 102;
	/**
	 * Argument key under which newInstance stores the tab position.
	 */
	public static final String KEY_TAB_TOP = "args.filter.tab";
	/**
	 * Fragment tag of the login bonus dialog. showPopupGetPoints shows the get-point dialog under
	 * the same tag, which is why showLoginBonus checks the found fragment's type before treating
	 * it as a login bonus dialog.
	 */
	private static final String TAG_DIALOG_LOGIN_BONUS = "LOGIN_BONUS";
	public static final int REQUEST_SETTING_CODE = 100;
	
	/**
	 * Static, so all instances share it. Starts at 60 and is replaced in onCreateView by the
	 * tooltips_hole_radius dimension in pixels; used as the circle radius for the highlight at
	 * tutorial steps 9 and 15.
	 */
	private static int holeRadius = 60;

	/**
	 * Set by initTopBanner: true when exactly one banner is shown and auto-cycling is stopped,
	 * false otherwise.
	 */
	private boolean isDisableAutoCycleBanners;

	private Context mAppContext;
	private View mRootView;
	private View mFilterAll, mFilterCallWaiting, mFilterRegister;
	private TextView mTextAll, mTextCallWaiting, mTextRegister;
	private TextView txtEmpty;

	/**
	 * mTake is the base page size, read from resources in onCreate. mDuplicateSkip is reset to 0
	 * by each first-page load and rises by 1 for each meet people response that reports a
	 * duplicate.
	 */
	private int mDuplicateSkip, mTake;
	private PeopleListAdapter mPeopleListAdapter;
	private GetPointDialog mGetPointDialog;
	private AlertDialog mDialogHowToUseForFemale;
	private NewsDialog mNewsDialog;
	private LoginBonusDialog mLoginBonusDialog;
	private RegionUtils mRegionUtils;
	private MainActivity mActivity;
	/**
	 * Banners currently in the slider. Saved and restored with the instance state and replaced by
	 * each successful banner response; showFilterPanel only shows the slider when this list has
	 * entries.
	 */
	private ArrayList<TopBanner> topBannerList;
	private SlideBannerAdapter slideBannerAdapter;

    /**
     * Public so the action bar tab layout, switchTab and refreshListTab all work on the same
     * pager.
     */
    public ViewPager viewPager;
    public HomePagerAdapter homePagerAdapter;

    /**
     * Set by refreshList; on the next page change the newly selected tab is refreshed too and the
     * flag is cleared, so one refresh covers both the current tab and the next one opened.
     */
    private boolean isRefresh;

	/**
	 * Current tutorial step: 1 is the first screen, 2 to 15 the middle steps, 16 the finish screen
	 * and 17 set when the tutorial is left. checkNumberTooltips resumes from this value.
	 */
	private int numberTooltips;
    /**
     * Overlay of the tutorial step on screen. Each step change cleans it up and sets it to null,
     * so the next step builds a fresh one; callBack treats non-null as a tutorial being shown.
     */
    private TourGuide tooltipsTutorialMeetPeople;

    private BadgeTextView mFootPrintNotiTxt;
    private BadgeTextView mTxtLikeNoti;
    private BadgeTextView mFavoriteMeTxt;
    /**
     * stopTopBanner cancels this timer when it is set.
     */
    private Timer mTimer;
    private View bottomPanel;

	/**
	 * Keeps the filter panel state and banner list across recreation; onCreateView reads both keys
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_SHOW_FILTER_PANEL, isShowFilter);
		outState.putParcelableArrayList(KEY_LIST_BANNER, topBannerList);
	}

    /**
     * Stores the application context, which outlives the activity, for preferences, toasts and
     * drawables. mActivity is set only when the host is a MainActivity; receiveResponse uses it to
     * start BuyPointActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAppContext = activity.getApplication();
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

	@Override
	protected boolean hasImageFetcher() {
		return true;
	}

	/**
	 * Only the tab position is put into the arguments. The register flag read by
	 * shouldShowDialogGetFreePoints is not set here, so with this factory it reads as 0 unless a
	 * caller adds it.
	 */
	public static HomeFragment newInstance(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TAB_TOP, position);
		HomeFragment homeFragment = new HomeFragment();
		homeFragment.setArguments(bundle);
		return homeFragment;
	}

    /**
     * Reads the page size, registers for EventBus events and consumes the register flag from the
     * arguments before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTake = getResources().getInteger(R.integer.take_meetpeople);
        mDuplicateSkip = 0;

        // EventBus throws when the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

		// The argument key is removed after reading, so a recreated fragment with the same
		// arguments sees the flag as 0.
		shouldShowDialogGetFreePoints();
	}


	private SliderLayout sliderLayout;
	private PagerIndicator indicatorBanner;
	/**
	 * Copied from each meet people response and passed to SliderProfileFragment so the profile
	 * slider knows whether more people can be loaded.
	 */
	private boolean isMoreAvailable = true;
	private boolean isShowFilter = true;
	/**
	 * 1 means the account just finished registering; checkShowNews loads news once for that case
	 * and resets it to 0.
	 */
	private int finishRegisterFlag = 0;
	private ImageView btnBuyPoint;
	/**
	 * Grid column count; used to round page sizes up to whole rows and in the auto-load threshold.
	 */
	private int mNumberColumn = 2;
	private boolean isList = false;
	/**
	 * Inflater from the application context, set in onViewCreated; all tutorial layouts are
	 * inflated with it, so no tutorial step can be built before the view exists.
	 */
	private LayoutInflater inflater;

    /**
     * Restores saved state before initView so the flags are ready, then reads the list type from
     * preferences. In grid mode a saved hidden panel is hidden again, though hideFilterPanel only
     * acts when the adapter holds more than six items.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		if (savedInstanceState != null) {
			isShowFilter = savedInstanceState.getBoolean(KEY_IS_SHOW_FILTER_PANEL, true);
			topBannerList = savedInstanceState.getParcelableArrayList(KEY_LIST_BANNER);
		}
		initView(view);
		holeRadius = getResources().getDimensionPixelSize(R.dimen.tooltips_hole_radius);
		isList = Preferences.getInstance().getMeetPeopleListType();
		mRegionUtils = RegionUtils.getInstance(mAppContext);

		if (!isList && !isShowFilter) {
			hideFilterPanel();
		}
		// A fresh start or a state without banners gets an empty list so later isEmpty checks
		// work.
		if (topBannerList == null) {
			topBannerList = new ArrayList<>();
		}
		return view;
	}

	/**
	 * The popup-point request is started each time the view is created; its answer may show the
	 * get-point dialog.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRootView = view;
		Context appContext = getContext().getApplicationContext();
		inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadPopupPoint();
	}

	/**
	 * For gender 1 the tooltip flag is cleared here, before onStart calls showLoginBonus, so those
	 * users skip the tutorial and go straight to the login bonus path.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		if(UserPreferences.getInstance().getGender() == 1){
			UserPreferences.getInstance().saveShowTooltipsMeetPeople(false);
		}
		mActionBar.setTabLayout(viewPager);
    }

	/**
	 * Each start shows either the mission dialog or the login bonus chain, not both;
	 * cancelGoToListMission resumes the login bonus chain later.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (UserPreferences.getInstance().getIsShowMissionDialog()) {
			showMissionDialog();
		} else {
			showLoginBonus();
		}
	}

    /**
     * Every resume refetches the attention counts and banners, and dismisses a get-point dialog
     * left from earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
		resetNavigationBar();
		restartRequestAttendtionNum();
		loadTopBannerList();
		if (mGetPointDialog != null) {
			mGetPointDialog.dismiss();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
    }

	/**
	 * checkShowBuyPoint needs btnBuyPoint found first, and initHomePager needs viewPager, so the
	 * lookups come before both.
	 */
	private void initView(View mainView) {
		bottomPanel = mainView.findViewById(R.id.panel_buttons);
		sliderLayout = (SliderLayout) mainView.findViewById(R.id.slider_layout_banner);
		indicatorBanner = (PagerIndicator) mainView.findViewById(R.id.indicator_banner);
		viewPager = (ViewPager) mainView.findViewById(R.id.vp_home);
		mFootPrintNotiTxt = (BadgeTextView) mainView.findViewById(R.id.notification_noti);
		btnBuyPoint = (ImageView) mainView.findViewById(R.id.btn_buy_point);
		checkShowBuyPoint();
		btnBuyPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigateFragmentPoint();
			}
		});
		initHomePager();
	}

	/**
	 * Maps a loader id to its response class; an id not listed returns null.
	 */
	@Override
	public Response parseResponse(int loaderId, ResponseData data, int requestType) {
		LogUtils.d(TAG, "parseResponse Started");
		Response response = null;
		if (loaderId == LOADER_GET_MEET_PEOPLE_SETTING) {
			LogUtils.i(TAG, "parseResponse MP Setting is called");
			response = new MeetPeopleSettingResponse(data);
		} else if (loaderId == LOADER_ID_CHECK_UNLOCK)
			response = new CheckUnlockResponse(data);
		else if (loaderId == LOADER_GET_ATTENDTION_NUMBER)
			response = new GetNumberResponse(data);
		else if (loaderId == LOADER_GET_NEWS)
			response = new ListNewsResponse(data);
		else if (loaderId == LOADER_MEETPEOPLE) {
			response = new MeetPeopleResponse(data);
		} else if (loaderId == LOADER_GET_TOP_BANNER) {
			response = new TopBannerListResponse(data);
		} else if (loaderId == ACCESSED_PAGES_REQUEST) {
			response = new AccessPagesResponse(data);
		} else if (loaderId == LOADER_GET_POPUP_GET_POINTS) {
			response = new ListPopupPointResponse(data);
		} else if (loaderId == LOADER_ID_CHECK_USER_CM_CODE) {
			response = new CheckUserCmCodeResponse(data);
		} else if (loaderId == LOADER_GET_MY_INFO) {
			response = new UserInfoResponse(data);
		}
		LogUtils.d(TAG, "parseResponse Ended");
		return response;
	}

	/**
	 * Ignores responses that arrive after the fragment has left its activity.
	 */
	@Override
	public void receiveResponse(Loader<Response> loader, Response response) {
		if (getActivity() == null) {
			LogUtils.w(TAG, "Activity is null");
			return;
		}
		// Codes other than 0 and 70 show an error dialog and drop the loader; code 70 passes on to
		// the per-type handling below.
		if (response.getCode() != 0 && response.getCode() != 70) {
			ErrorApiDialog.showAlert(getActivity(), R.string.common_error,
					response.getCode());
			getLoaderManager().destroyLoader(loader.getId());
			return;
		}
		if (response instanceof MeetPeopleResponse) {
			MeetPeopleResponse searchUserResponse = (MeetPeopleResponse) response;
			// Handle result from server
			if (searchUserResponse.getPeoples().isEmpty()) {
				if (mPeopleListAdapter.getItemCount() > 0) {
					// Reach at last item
					Toast.makeText(mAppContext, R.string.end_of_list, Toast.LENGTH_LONG).show();
				} else if (mPeopleListAdapter.getItemCount() <= 0) {
					String title = getString(R.string.meet_people);
					String description = getResources().getString(R.string.meetpeople_not_found_by_search);
					CustomConfirmDialog confirmDialog = new CustomConfirmDialog(
							getActivity(),
							title,
							description,
							true);
					confirmDialog.setOnButtonClick(new CustomConfirmDialog.OnButtonClickListener() {

						@Override
						public void onYesClick() {
							MeetPeopleSettingResponse response = MeetPeopleSetting.getInstance(mAppContext).getResponse();
							gotoSearchSetting(response);
						}
					});
					confirmDialog.show();
				}
			}
			// Runs for every meet people response, empty or not; this loader is not destroyed
			// here.
			isMoreAvailable = searchUserResponse.isMoreAvaiable();
			mDuplicateSkip += searchUserResponse.isDuplicate() ? 1 : 0;

		} else if (response instanceof GetNumberResponse) {
			getLoaderManager().destroyLoader(
					LOADER_GET_ATTENDTION_NUMBER);
			showCheckOutAndFavor((GetNumberResponse) response);
		} else if (response instanceof ListNewsResponse) {
			handleListNewResponse((ListNewsResponse) response);
			// After news is handled the mission dialog is offered again when flagged;
			// showMissionDialog skips it if one is already shown.
			if (UserPreferences.getInstance().getIsShowMissionDialog()) {
				showMissionDialog();
			}
			getLoaderManager().destroyLoader(LOADER_GET_NEWS);
		} else if (response instanceof TopBannerListResponse) {
			getLoaderManager().destroyLoader(LOADER_GET_TOP_BANNER);
			handleTopBannersResponse((TopBannerListResponse) response);
		} else if (response instanceof ListPopupPointResponse) {
			getLoaderManager().destroyLoader(LOADER_GET_POPUP_GET_POINTS);
			handleListPopupGetPointsResponse((ListPopupPointResponse) response);
		} else if (response instanceof CheckUserCmCodeResponse) {
			getLoaderManager().destroyLoader(LOADER_ID_CHECK_USER_CM_CODE);
			hideWaitingDialog();
			CheckUserCmCodeResponse checkUserCmCodeResponse = (CheckUserCmCodeResponse) response;
			// Data 1 opens the pay-option web page; any other data opens BuyPointActivity. A
			// non-zero code that reaches here can only be 70, which also opens BuyPointActivity.
			if (checkUserCmCodeResponse.getCode() == 0) {
				int isShow = checkUserCmCodeResponse.getData();
				if (isShow == 1) {
					WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_PAY_OPTION);
					mNavigationManager.replacePage(fragment);
				} else {
					mActivity.startActivity(new Intent(getActivity(), BuyPointActivity.class));
				}
			} else {
				mActivity.startActivity(new Intent(getActivity(), BuyPointActivity.class));
			}
		} else if (response instanceof UserInfoResponse) {
			getLoaderManager().destroyLoader(LOADER_GET_MY_INFO);
			handleMyUserInfo((UserInfoResponse) response);
		}
		// This is checked outside the else-if chain, so the tooltip flag is cleared whenever the
		// accessed-pages request succeeds, and what waited on the tutorial follows.
		if (response instanceof AccessPagesResponse) {
			UserPreferences.getInstance().saveShowTooltipsMeetPeople(false);
			showLoginBonus();
		}


		LogUtils.d(TAG, "receiveResponse Ended (3)");
	}

	/**
	 * The refresh listener passed to each list tab re-checks the buy-point button here and in the
	 * parent MainFragment, then asks for the time-limited offer. The page last shown is restored
	 * from MeetPeopleSetting and every page change is saved back there.
	 */
	private void initHomePager() {
		homePagerAdapter = new HomePagerAdapter(getChildFragmentManager(), new PeopleListFragment.OnRefreshListener() {
			@Override
			public void onRefresh() {
				checkShowBuyPoint();
				MainFragment fragment = (MainFragment) getParentFragment();
				if (fragment != null) {
					fragment.checkShowBuyPoint();
				}
				checkShowTimeLimitedOffer();
			}
		});
		viewPager.setAdapter(homePagerAdapter);

		int indexPage = MeetPeopleSetting.getInstance(mAppContext).getCurrentPage();
		viewPager.setCurrentItem(indexPage);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				if (mActionBar.getImgRight() != null) {
					mActionBar.getImgRight().setVisibility(View.VISIBLE);
				}
				MeetPeopleSetting.getInstance(mAppContext).setCurrentPage(position);
				if (isRefresh) {
					isRefresh = false;
					refreshListTab();
				}
			}
		});
	}

	/**
	 * Decision order: pending tutorial first; then an already-shown bonus dialog gets the new
	 * image; then a new bonus dialog when there is an image and the show flag is set; otherwise,
	 * while the how-to-use dialog is not yet marked shown, the time-limited offer. When a bonus
	 * dialog is shown the offer is not requested from here.
	 */
	public void showLoginBonus() {
		UserPreferences pref = UserPreferences.getInstance();
		// While the tooltip tutorial is pending it shows instead: the login bonus and what follows
		// come once the accessed-pages answer has cleared the flag.
		if (pref.isShouldShowTooltipsMeetPeople()) {
			checkNumberTooltips();
			return;
		}
		String loginBonusImage = pref.getLoginBonusImage();
		Fragment loginBonusFrm = getChildFragmentManager().findFragmentByTag(TAG_DIALOG_LOGIN_BONUS);
		// The type check matters because the get-point dialog uses the same tag.
		if (loginBonusFrm != null && loginBonusFrm instanceof LoginBonusDialog) {
			UserPreferences.getInstance().saveShouldShowLoginBonus(false);
			((LoginBonusDialog) loginBonusFrm).updateImage(loginBonusImage);
		} else if (!TextUtils.isEmpty(loginBonusImage) && pref.isShouldShowLoginBonus()) {
			mLoginBonusDialog = LoginBonusDialog.newInstance(loginBonusImage);
			if (mLoginBonusDialog != null) {
				mLoginBonusDialog.show(getChildFragmentManager(), TAG_DIALOG_LOGIN_BONUS);
				if (UserPreferences.getInstance().getIsShowMissionDialog()) {
					showMissionDialog();
				}
			}
		} else if (!UserPreferences.getInstance().getIsShowHowToUseDialog())
			checkShowTimeLimitedOffer();
	}

    /**
     * With a MainFragment parent the offer is requested there; while the how-to-use flag is false,
     * news waits until that offer dialog is dismissed. Without a parent fragment news is checked
     * at once.
     */
    public void checkShowTimeLimitedOffer() {
        MainFragment fragment = (MainFragment) getParentFragment();
        if (fragment != null) {
			fragment.requestGetTimeLimitedOffer();
			if (!UserPreferences.getInstance().getIsShowHowToUseDialog()) {
				((MainFragment) getParentFragment()).setDismissTimeLimitedOfferListener(new TimeLimitedOfferDialog.OnDismissClickListener() {
					@Override
					public void onDismiss() {
						checkShowNews();
					}
				});
			}
        } else {
            checkShowNews();
        }
    }

	/**
	 * With finishRegisterFlag 1 news loads once and both the flag and the newly-account preference
	 * are cleared, so later calls take the second branch. With flag 0, a newly created account
	 * gets no news.
	 */
	public void checkShowNews() {
		UserPreferences pref = UserPreferences.getInstance();
		if (finishRegisterFlag == 1) {
			pref.getInstance();
			loadNewsList();
			finishRegisterFlag = 0;
			pref.setIsNewlyAccount(false);
		} else if (!pref.isNewlyAccount()) {
			loadNewsList();
		}
	}

	/**
	 * User type 0 opens the buy-point web page directly; other types first ask the server about
	 * the CM code and receiveResponse picks the page from its answer.
	 */
	private void navigateFragmentPoint() {
		if (UserPreferences.getInstance().getUserType() == 0) {
			WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT);
			mNavigationManager.replacePage(fragment);
		} else {
			restartRequestServer(LOADER_ID_CHECK_USER_CM_CODE, new CheckUserCMCodeRequest());
		}
	}

	/**
	 * In review mode the buy-point button is hidden; otherwise it is shown.
	 */
	private void checkShowBuyPoint() {
		if (UserPreferences.getInstance().isReviewMode()) {
			btnBuyPoint.setVisibility(View.GONE);
		} else {
			btnBuyPoint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The answer goes to handleListPopupGetPointsResponse, which shows the first popup entry only.
	 */
	private void loadPopupPoint() {
		UserPreferences pref = UserPreferences.getInstance();
		String token = pref.getToken();
		int userType = pref.getUserType();
		restartRequestServer(LOADER_GET_POPUP_GET_POINTS, new PopUpPointRequest(token, 0, "onelive", userType));
	}

	private void shouldShowDialogGetFreePoints() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			finishRegisterFlag = bundle.getInt("argument_finshi_register_flag");
			bundle.remove("argument_finshi_register_flag");
		}
	}

	/**
	 * Returns true when the scroll is close enough to the end to load more. Example with two
	 * columns: a total of 9 gives 9/2 = 4, not above 4, so it fires only when first + visible
	 * equals 9; a total of 20 fires once first + visible reaches 16, for example 12 + 4. It is
	 * false when all items fit on screen.
	 */
	private boolean isCanAutoLoadMore(int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
		int itemLoadMore = 1;
		if (mPeopleListAdapter.getItemCount() <= pVisibleItemCount) {
			return false;
		}
		int hasPassHalf = 2;
		if ((pTotalItemCount / hasPassHalf) <= (mNumberColumn * itemLoadMore * hasPassHalf)) {
			return (pFirstVisibleItem + pVisibleItemCount) == pTotalItemCount;
		} else {
			int hasPassTwoScroll = 2;
			return (pFirstVisibleItem + pVisibleItemCount) >= pTotalItemCount - (mNumberColumn * itemLoadMore * hasPassTwoScroll);
		}
	}

	/**
	 * Only acts with more than six items in the adapter. Hides the slider, bottom panel and action
	 * bar, records the hide time in currentTime and clears isShowFilter.
	 */
	private void hideFilterPanel() {
		if (mPeopleListAdapter != null && mPeopleListAdapter.getItemCount() != 0 && mPeopleListAdapter.getItemCount() > 6) {
			if (sliderLayout.getVisibility() == View.VISIBLE) {
				sliderLayout.setVisibility(View.GONE);
			}
			if (bottomPanel.getVisibility() == View.VISIBLE) {
				bottomPanel.setVisibility(View.GONE);
			}
			currentTime = System.currentTimeMillis();
			isShowFilter = false;
			if (mActionBar != null) {
				mActionBar.hide();
			}
		}
	}

	/**
	 * The slider only comes back when there are banners to show; the action bar is shown and
	 * isShowFilter set in every case.
	 */
	private void showFilterPanel() {
		if (sliderLayout.getVisibility() != View.VISIBLE) {
			if (topBannerList != null && !topBannerList.isEmpty()) {
				sliderLayout.setVisibility(View.VISIBLE);
			}
		}
		if (bottomPanel.getVisibility() != View.VISIBLE) {
		}
		isShowFilter = true;
		if (mActionBar != null) {
			mActionBar.show();
		}
	}

	/**
	 * Swiping up hides the filter panel and swiping down shows it.
	 */
	private HandleVelocityGesture velocityGesture = new HandleVelocityGesture() {
		
		@Override
		public void onSwipeTop() {
			hideFilterPanel();
		}
		
		@Override
		public void onSwipeBottom() {
			showFilterPanel();
		}
	};
	/**
	 * Time in milliseconds of the last hideFilterPanel that acted.
	 */
	private long currentTime = 0;

    /**
     * Hides only the banner slider, leaving the bottom panel and action bar as they are.
     */
    private void hideBannerPanel() {
        if (sliderLayout.getVisibility() == View.VISIBLE) {
            sliderLayout.setVisibility(View.GONE);
        }
    }
    
    private void showBannerPanel() {
        if (isShowFilter && sliderLayout.getVisibility() != View.VISIBLE) {
        	if (topBannerList != null && !topBannerList.isEmpty()) {
        	}
        }
    }

	@Override
	protected boolean isControlNavigation() {
		return false;
	}
	
	@Override
	public void onClick(View view) {}
	
	@Override
	public void onBaseLoaderReset(Loader<Response> loader) {}

	/**
	 * Loads the first page of meet people.
	 */
	public void loadUserList() {
		mDuplicateSkip = 0;
		MeetPeopleRequest request = buildMeetPeopleRequest(MeetPeopleSetting.getInstance(mAppContext).getResponse(), 0);
		if (request != null) {
			requestServer(LOADER_MEETPEOPLE, request);
		}
	}

	/**
	 * Restart loadUserList and reset mPeopleListAdapter.
	 * 
	 */
	public void restartLoadUserList() {
		mDuplicateSkip = 0;
		isRestartMeetPeople = true;
		if (mPeopleListAdapter != null) {
			mPeopleListAdapter.clearAllData();
		}
		MeetPeopleRequest request = buildMeetPeopleRequest(MeetPeopleSetting.getInstance(mAppContext).getResponse(), 0);
		if (request != null) {
			restartRequestServer(LOADER_MEETPEOPLE, request);
		}
	}

	/**
	 * Set by restartLoadUserList to mark that the meet people list was restarted.
	 */
	private boolean isRestartMeetPeople = false;

	/**
	 * Build param request from struct of Meetpeople setting
	 * 
	 * @param meetPeopleSettingResponse
	 *            : settings which store on preference
	 * @param skip
	 *            : loading frist page(0)
	 * @return {@link MeetPeopleRequest}
	 */
	private MeetPeopleRequest buildMeetPeopleRequest(MeetPeopleSettingResponse meetPeopleSettingResponse, int skip) {
		String token = UserPreferences.getInstance().getToken();
		LocationPreferences locationPreferences = LocationPreferences.getInstance();
		double longtitude = locationPreferences.getLongtitude();
		double latitude = locationPreferences.getLatitude();
		int sortType = meetPeopleSettingResponse.getSortType();
		int filter = meetPeopleSettingResponse.getFilter();
		boolean isNewAccount = meetPeopleSettingResponse.isNewLogin();
		int ageFrom = meetPeopleSettingResponse.getLowerAge();
		int ageTo = meetPeopleSettingResponse.getUpperAge();
		int distance = meetPeopleSettingResponse.getDistance();
		int[] regions = meetPeopleSettingResponse.getRegion();
		int gender = meetPeopleSettingResponse.getGender();
		int take = mTake;
		// The first page asks for double the page size.
		if (skip < 1) {
			take = mTake * 2;
		}
		// Round take up so that skip + take fills whole rows
		int remain = (skip + take) % mNumberColumn;
		// Example with mTake 10 and two columns: skip 0 gives take 20, and 20 % 2 = 0 so it stays;
		// skip 5 gives take 10, 15 % 2 = 1, so take becomes 11 and skip + take is 16.
		if (remain != 0) {
			take += mNumberColumn - remain;
		}
		if (token != null) {
			return new MeetPeopleRequest(token, sortType, filter,
					isNewAccount, ageFrom, ageTo, longtitude, latitude,
					distance, regions, gender, skip, take);
		} else
			return null;
	}

	/**
	 * Uses restart so each call, one per resume, fetches the banners again.
	 */
	public void loadTopBannerList() {
		UserPreferences userPref = UserPreferences.getInstance();
		String token = userPref.getToken();
		int userType = userPref.getUserType();
		TopBannerListRequest request = new TopBannerListRequest(token, userType);
		restartRequestServer(LOADER_GET_TOP_BANNER, request);
	}
	
	/**
	 * An out-of-date news setting turns isShowNews back on. When showNewsPopup is false nothing is
	 * requested; the news dialog's onDone sets it false, so news is not requested again after it
	 * has been shown.
	 */
	public void loadNewsList() {
		UserPreferences pref = UserPreferences.getInstance();
		if(pref.isOutOfDateSettingNews()){
			pref.setIsShowNews(true);
		}
		if (!pref.getShowNewsPopup()) {
			return;
		}
		String token = pref.getToken();
		int userType = pref.getUserType();
		restartRequestServer(LOADER_GET_NEWS, new ListNewsRequest(token, userType));
	}

	/**
	 * The answer is stored to preferences by showCheckOutAndFavor.
	 */
	public void restartRequestAttendtionNum() {
		restartRequestServer(LOADER_GET_ATTENDTION_NUMBER, new GetHistoryNumberRequest(UserPreferences.getInstance()
				.getToken()));
	}

	@Override
	public void startRequest(int id) { }

	/**
	 * Back press handler: when a tutorial overlay is up it is removed and the accessed pages are
	 * reported, and true tells the caller the press was used; otherwise false lets the press go
	 * on.
	 */
	@Override
	public boolean callBack() {
            if (tooltipsTutorialMeetPeople != null) {
                tooltipsTutorialMeetPeople.cleanUp();
                tooltipsTutorialMeetPeople = null;
				updateAccessPages();
                return true;
            }
            return false;
	}

	/**
	 * Either button marks the how-to-use dialog as shown, which changes what showLoginBonus and
	 * checkShowTimeLimitedOffer do next. The dialog only appears while this fragment is the active
	 * page and cannot be closed by touching outside.
	 */
	private void showDialogHowToUseForFemale() {
		if (mDialogHowToUseForFemale != null && mDialogHowToUseForFemale.isShowing()) {
			mDialogHowToUseForFemale.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.flow_reg_dialog_how_use_title);
		builder.setMessage(R.string.flow_reg_dialog_how_use_message_female);
		builder.setPositiveButton(R.string.flow_reg_dialog_how_use_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserPreferences.getInstance().setIsShowHowToUseDialog(true);
				dialog.dismiss();
				// Menu id 17 is opened only when the host is a MainActivity.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).handleMenu(17, true);

				}
			}
		});
		builder.setNegativeButton(R.string.flow_reg_dialog_how_use_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserPreferences.getInstance().setIsShowHowToUseDialog(true);
				dialog.dismiss();
				ErrorApiDialog.showAlert(getActivity(), "",
						getString(R.string.flow_reg_dialog_dimiss_how_use_message));
			}
		});
		mDialogHowToUseForFemale = builder.create();
		mDialogHowToUseForFemale.setCanceledOnTouchOutside(false);
		if (mNavigationManager.getActivePage() instanceof HomeFragment) {
			mDialogHowToUseForFemale.show();
		}
	}

	/**
	 * Only code 0 is used. A non-empty list shows the slider and indicator and rebuilds the
	 * slides; an empty or null list leaves the views as they were.
	 */
	private void handleTopBannersResponse(TopBannerListResponse response) {
		if (response.getCode() == 0) {
			topBannerList = response.getTopBannerArrayList();
			if (topBannerList == null || topBannerList.isEmpty()) {
			} else {
				sliderLayout.setVisibility(View.VISIBLE);
				indicatorBanner.setVisibility(View.VISIBLE);
				initTopBanner(topBannerList);
			}
		}
	}

	/**
	 * Errors are only logged; a non-empty list opens the news popup.
	 */
	private void handleListNewResponse(ListNewsResponse response) {
		int code = response.getCode();
		if (code != 0) {
			LogUtils.d("LeoPQ", "Load News error: " + code + "---"
					+ ErrorString.getDescriptionOfErrorCode(code));
			return;
		}
		List<News> newsList = response.getNewsList();
		if (newsList != null && !newsList.isEmpty()) {
			showPopupNews(newsList);
		}
	}

	/**
	 * Errors are only logged; a non-empty list opens the get-point popup.
	 */
	private void handleListPopupGetPointsResponse(ListPopupPointResponse response) {
		int code = response.getCode();
		if (code != 0) {
			LogUtils.d("MiaRS", "Load News error: " + code + "---"
					+ ErrorString.getDescriptionOfErrorCode(code));
			return;
		}
		List<PopUpGetPoints> popupList = response.getPopUpGetPointsList();
		if (popupList != null && !popupList.isEmpty()) {
			showPopupGetPoints(popupList);
		}
	}

	/**
	 * Saves the filter and reloads the list from the first page.
	 */
	public void changeTab(int filter) {
		MeetPeopleSetting.getInstance(mAppContext).saveFilter(filter);
		restartLoadUserList();
	}

	/**
	 * Does nothing when no settings are stored.
	 */
	private void gotoSearchSetting(MeetPeopleSettingResponse response) {
		if (response == null) {
			return;
		}
		mNavigationManager.swapPage(SearchSettingFragment.newInstance(response), false);
	}

	private void gotoFavorites() {
		replaceFragment(ConnectionFragment.newInstance(false, 0), "connection");
	}

	/**
	 * Old slides are removed first so a repeated response does not stack banners. A single banner
	 * gets swiping and auto-cycling turned off; two or more get both on. Each slide loads its
	 * image from the URL built by ImageRequest and carries its banner in the bundle for
	 * onSliderClick.
	 */
	private void initTopBanner(List<TopBanner> listOfTopBanner) {
		sliderLayout.removeAllSliders();
		if(listOfTopBanner.size() == 1) {
			sliderLayout.setAllowSwipeImage(false);
			sliderLayout.stopAutoCycle();
			isDisableAutoCycleBanners = true;
		} else {
			sliderLayout.setAllowSwipeImage(true);
			sliderLayout.startAutoCycle();
			isDisableAutoCycleBanners = false;
		}
		for (TopBanner topBanner : listOfTopBanner) {
			ImageRequest imageRequest = new ImageRequest(
					UserPreferences.getInstance().getToken(), topBanner.getImageId(), 6);
			TextSliderView textSliderView = new TextSliderView(getActivity());
			textSliderView.image(imageRequest.toURL()).setScaleType(BaseSliderView.ScaleType.CenterCrop);
			textSliderView.bundle(new Bundle());
			textSliderView.getBundle().putParcelable("sliderBannerTop", topBanner);
			textSliderView.setOnSliderClickListener(this);
			sliderLayout.addSlider(textSliderView);
		}

		sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
		sliderLayout.setCustomIndicator(indicatorBanner);
		sliderLayout.setCustomAnimation(new DescriptionAnimation());
		// Each slide stays for 3000 ms before the next one.
		sliderLayout.setDuration(3000);
	}

	/**
	 * Banners without a URL do nothing; others open their URL in a web view page.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		TopBanner topBanner = slider.getBundle().getParcelable("sliderBannerTop");
		if (topBanner != null && !TextUtils.isEmpty(topBanner.getUrl())) {
			WebViewFragment fragment = WebViewFragment.newInstance(topBanner.getUrl(), "");
			mNavigationManager.replacePage(fragment);
		}
	}

	private void startTopBanner() {
	}

	private void stopTopBanner() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * OnItem click in MeetPeople or PeopleList (using GridView or ListView) {@link PeopleListFragment}
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Object item = adapterView.getItemAtPosition(position);
		if (item instanceof MeetPeople) {
			SliderProfileFragment fragment = SliderProfileFragment.newInstance(((MeetPeople) item).getUserId(),
					(ArrayList<MeetPeople>) mPeopleListAdapter.getListPeoples(),
					MeetPeopleSetting.getInstance(mAppContext).getResponse(), isMoreAvailable);
			replaceFragment(fragment);
		}
	}

	/**
	 * Unregisters the EventBus subscription made in onCreate and empties the adapter when one
	 * exists.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);	
		if (mPeopleListAdapter != null) {
			mPeopleListAdapter.clearAllData();
		}
	}

	/**
	 * Turns notifications back on, since tutorial steps turn them off.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setShowNotification(true);
	}

	/**
	 * Stores the favorited-me, visitor, footprint and unlock-backstage totals in preferences.
	 */
	private void showCheckOutAndFavor(GetNumberResponse response) {
		int newCheckoutNum = response.getNew_checkout_num();
		int myFootPrintNum = response.getMy_footprint_num();
		int newFavNum = response.getNew_fvt_num();
		int favNum = response.getFvt_num();
		int checkoutNum = response.getCheckout_num(); // number visitors
		int newLikeNum = response.getNew_like_num();
		int unlockBackstageNum = response.getUnlock_backstage_num();
		UserPreferences pref = UserPreferences.getInstance();
		pref.saveNumberFavoritedMe(favNum);
		pref.saveVisitorsNum(checkoutNum);
		pref.saveMyFootPrintsNumb(myFootPrintNum);
		pref.saveSecretNumb(unlockBackstageNum);
	}

	/*
	 * Updates the unread message counts of the people list from a conversation change.
	 */
	@Subscribe
	public void onEvent(ConversationChangeEvent event) {
		if (event != null) {
			List<ConversationItem> list = event.getConversationList();
			if (list != null) {
				for (ConversationItem object : list) {
					// With no adapter there is nothing to update, so the loop stops at its first
					// item.
					if (mPeopleListAdapter == null) {
						return;
					}
					mPeopleListAdapter.updateUnreadMessage(
							object.getFriendId(), object.getUnreadNum());
				}
			}
		}
	}

	@Subscribe
	public void onBackFromMyPageEvent(BackEvent event) {
		mActionBar.setTabLayout(viewPager);
	}

	/**
	 * Shown only with a MainActivity host and while isShowNews is set; when done, showNewsPopup is
	 * cleared so loadNewsList stops requesting news.
	 */
	private void showPopupNews(final List<News> newsList) {
		final FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof MainActivity) {
			final UserPreferences pref = UserPreferences.getInstance();
			if (pref.isShowNews()) {
				mNewsDialog = new NewsDialog(activity, newsList,
						mNavigationManager, new NewsDialog.onDoneListener() {

							@Override
							public void onDone() {
								pref.setShowNewsPopup(false);
							}
						});
				mNewsDialog.show();
			}

		}
	}
	/**
	 * Only the first popup entry's image is used. Its button hides the MainActivity tutorial and
	 * then follows the same user-type choice as navigateFragmentPoint, but adds the web page
	 * instead of replacing the current one.
	 */
	private void showPopupGetPoints(final List<PopUpGetPoints> popupList) {
		final FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
			mGetPointDialog = GetPointDialog.newInstance(popupList.get(0).getImageId(),
					new GetPointDialog.GetPointCallback() {
				@Override
				public void navigateFragmentPoint() {
					((MainActivity) fragmentActivity).hideTutorial();
					if (UserPreferences.getInstance().getUserType() == 0) {
						WebViewFragment fragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT);
						mNavigationManager.addPage(fragment, true, false);
					} else {
						restartRequestServer(LOADER_ID_CHECK_USER_CM_CODE, new CheckUserCMCodeRequest());
					}
				}
			});
			if (mGetPointDialog != null) {
				mGetPointDialog.show(getChildFragmentManager(), TAG_DIALOG_LOGIN_BONUS);
			}
		}
	}
	/**
	 * Event listener from Eventbus: hides the news dialog for events of mode 0.
	 *
	 * @param event
	 *            {@link NewsEvent} update list of news
	 */
	@Subscribe
	public void onEvent(NewsEvent event) {
		if (event.getMode() != 0) {
			return;
		}
		// Only the news dialog is closed; other dialogs stay.
		hideAllDialog();
	}

	/**
	 * Hide dialog when receive newsevent
	 */
	private void hideAllDialog() {
		if (mNewsDialog != null && mNewsDialog.isShowing()) {
			mNewsDialog.dismiss();
		}
	}

	/**
	 * Resumes the tutorial at the saved step: 0 and 1 show the first screen, 2 to 15 the middle
	 * steps and 16 the finish screen. Any other value, such as 17 after the tutorial was left,
	 * shows nothing.
	 */
	private void checkNumberTooltips() {
		switch (numberTooltips) {
		case 0:
			showTooltipsTutorialFirst();
			break;
		case 1:
			showTooltipsTutorialFirst();
			break;
		case 2:
			showTooltipsTutorial(2);
			break;
		case 3:
			showTooltipsTutorial(3);
			break;
		case 4:
			showTooltipsTutorial(4);
			break;
		case 5:
			showTooltipsTutorial(5);
			break;
		case 6:
			showTooltipsTutorial(6);
			break;
		case 7:
			showTooltipsTutorial(7);
			break;
		case 8:
			showTooltipsTutorial(8);
			break;
		case 9:
			showTooltipsTutorial(9);
			break;
		case 10:
			showTooltipsTutorial(10);
			break;
		case 11:
			showTooltipsTutorial(11);
			break;
		case 12:
			showTooltipsTutorial(12);
			break;
		case 13:
			showTooltipsTutorial(13);
			break;
		case 14:
			showTooltipsTutorial(14);
			break;
		case 15:
			showTooltipsTutorial(15);
			break;
		case 16:
			showTooltipsTutorialFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets step 1 and builds an overlay only when none exists. Its back button leaves the
	 * tutorial: step 17, a short close hint and the accessed-pages report. Its next button moves
	 * to step 2. Notifications stay off while the step is shown.
	 */
	public void showTooltipsTutorialFirst() {
		numberTooltips = 1;

			// inflate layout from id
			View tooltipsTopTutorial = inflater.inflate(R.layout.tooltips_first, null);
			if (tooltipsTutorialMeetPeople == null) {
			tooltipsTutorialMeetPeople = initTooltipsTutorial(tooltipsTopTutorial);
			}

			// register event for button back
			Button btnBack = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_first_btn_back);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tooltipsTutorialMeetPeople != null) {
						tooltipsTutorialMeetPeople.cleanUp();
					}
					setShowNotification(true);
					numberTooltips = 17;
					tooltipsTutorialMeetPeople = null;
					showTooltipsTutorialClose();
					updateAccessPages();
				}
			});

			// regiser event for button next
			Button btnNext = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_first_btn_next);
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tooltipsTutorialMeetPeople != null) {
						tooltipsTutorialMeetPeople.cleanUp();
				}
				tooltipsTutorialMeetPeople = null;
					showTooltipsTutorial(2);
				}
			});

		tooltipsTutorialMeetPeople.show();
		setShowNotification(false);
	}

	/**
	 * Steps 2 to 15 share one layout; the description text depends on the step and both buttons
	 * pass the step number on to the back and next handlers.
	 */
	private void showTooltipsTutorial(final int i) {

		numberTooltips = i;
		// inflate layout from id
		View tooltipsTopTutorial = inflater.inflate(R.layout.tooltips, null, false);
		if (tooltipsTutorialMeetPeople == null) {
			tooltipsTutorialMeetPeople = initTooltipsTutorial(tooltipsTopTutorial);
		}

		// register event for button close
		closeTooltipsTutorialClick(tooltipsTopTutorial);
		// setText for description
		setDescriptionsTooltipsTutorial(tooltipsTopTutorial, i);

		Button btnBack = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_back);
		Button btnNext = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_next);

		// set on click
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerBackTooltipsClick(i);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerNextTooltipsClick(i);
			}
		});
		handlerShowHighLightView(i);
	}

	/**
	 * Steps 9 and 15 highlight the left image of the navigation bar with a circle of holeRadius;
	 * other steps show the overlay without a highlight.
	 */
	private void handlerShowHighLightView(int i) {
		setShowNotification(false);
		// handler create highlight view
		Shape highLightView = new Shape(Shape.Style.RECTANGLE).setHolePadding(0);
		if (i == 9 || i == 15) {
			View viewHighLight = mActionBar.getView().findViewById(R.id.cv_navigation_bar_img_left);
			highLightView = new Shape(Shape.Style.CIRCLE).setHoleRadius(holeRadius);
			tooltipsTutorialMeetPeople.playOn(viewHighLight, highLightView).show();

		} else {
			tooltipsTutorialMeetPeople.show();
		}
	}

	/**
	 * Step 16 reuses the first-screen layout with the title hidden and its own text and button
	 * styling. Both buttons leave the tutorial and report the accessed pages; only the get-point
	 * button then opens FreePointGetActivity.
	 */
	private void showTooltipsTutorialFinish() {
		numberTooltips = 16;

		View tooltipsTopTutorial = inflater.inflate(R.layout.tooltips_first, null);
		if (tooltipsTutorialMeetPeople == null) {
			tooltipsTutorialMeetPeople = initTooltipsTutorial(tooltipsTopTutorial);
		}

		TextView title = (TextView) tooltipsTopTutorial.findViewById(R.id.tooltips_first_title);
		title.setVisibility(View.GONE);
		TextView description = (TextView) tooltipsTopTutorial.findViewById(R.id.tooltips_first_content);
		description.setText(getString(R.string.tooltips_top_description_sixteen));

		// regiser event for button next
		Button btnNext = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_first_btn_next);
		btnNext.setText(getString(R.string.tooltips_top_get_point));
		btnNext.setBackground(ContextCompat.getDrawable(mAppContext, R.drawable.bg_btn_tooltips_get_point));
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tooltipsTutorialMeetPeople != null) {
					tooltipsTutorialMeetPeople.cleanUp();
				}
				tooltipsTutorialMeetPeople = null;
				setShowNotification(true);
				numberTooltips = 17;
				updateAccessPages();
				Intent intent = new Intent(mAppContext, FreePointGetActivity.class);
				startActivity(intent);
			}
		});

		// register event for button close
		Button btnBack = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_first_btn_back);
		btnBack.setText(getString(R.string.tooltips_top_back));
		btnBack.setTextColor(ContextCompat.getColor(mAppContext, R.color.white));
		btnBack.setBackground(ContextCompat.getDrawable(mAppContext, R.drawable.bg_btn_tootips_next));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tooltipsTutorialMeetPeople != null) {
					tooltipsTutorialMeetPeople.cleanUp();
				}
				tooltipsTutorialMeetPeople = null;
				setShowNotification(true);
				numberTooltips = 17;
				updateAccessPages();
			}
		});
		tooltipsTutorialMeetPeople.show();
	}

	/**
	 * The close button in steps 2 to 15 leaves the tutorial the same way as the other exits: step
	 * 17, notifications back on and the accessed-pages report.
	 */
	private void closeTooltipsTutorialClick(View tooltipsTopTutorial) {
		// set onclick
				Button close = (Button) tooltipsTopTutorial.findViewById(R.id.tooltips_close);
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tooltipsTutorialMeetPeople != null) {
							tooltipsTutorialMeetPeople.cleanUp();
				}
						setShowNotification(true);
						numberTooltips = 17;
						tooltipsTutorialMeetPeople = null;
						updateAccessPages();
					}
				});
	}

	/**
	 * Builds a separate overlay kept only in a local variable, so callBack does not see it;
	 * tapping its close text removes it.
	 */
	private void showTooltipsTutorialClose() {
		View tooltipsTopTutorial = inflater.inflate(R.layout.tooltips_top_close, null, false);

		// handler create tooltips
		LinearLayout viewGroup = (LinearLayout) tooltipsTopTutorial.findViewById(R.id.tooltips_view_group);
		final TourGuide closeTooltipsTutotial = TourGuide.init(getActivity()).setPointer(null).setToolTip(getTooltips(viewGroup))
				.setOverlay(getOverLay());

		// handler close tooltips click
		TextView closeTextTutorial = (TextView) tooltipsTopTutorial.findViewById(R.id.tooltips_top_text_close);
		closeTextTutorial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (closeTooltipsTutotial != null) {
					closeTooltipsTutotial.cleanUp();
				}
			}
		});
		closeTooltipsTutotial.show();
	}

	/**
	 * Turns notifications off, then wraps the layout's view group as a centred, full-screen,
	 * transparent tooltip without a pointer.
	 */
	private TourGuide initTooltipsTutorial(View tooltipsTopTutorial) {
		setShowNotification(false);
		LinearLayout viewGroup = (LinearLayout) tooltipsTopTutorial.findViewById(R.id.tooltips_view_group);
		return TourGuide.init(getActivity()).setPointer(null).setToolTip(getTooltips(viewGroup))
				.setOverlay(getOverLay());
	}

	private Overlay getOverLay() {
		// Touches on the highlighted hole are not passed through to the views below.
		return new Overlay().disableClickThroughHole(true);
	}

	private ToolTip getTooltips(LinearLayout viewGroup) {
		// MATCH_PARENT on both sides lets the custom tutorial view fill the screen.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		return new ToolTip().setShadow(false).setGravity(Gravity.CENTER).setGravityType(ToolTip.GRAVITY_TYPE.SCREEN)
				.setLayoutParam(layoutParams).setCustomView(viewGroup).setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Steps 2 to 15 each set their own HTML text; any other step leaves the text as inflated.
	 */
	private void setDescriptionsTooltipsTutorial(View view, int number) {
		switch (number) {
		case 2: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_tow)));
			break;
		}

		case 3: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_three)));
			break;
		}
		case 4: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_four)));
			break;
		}
		case 5: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_five)));
			break;
		}
		case 6: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_six)));
			break;
		}
		case 7: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_seven)));
			break;
		}
		case 8: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_eight)));
			break;
		}
		case 9:

		{
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_nine)));
			break;
		}
		case 10: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_teen)));
			break;
		}
		case 11: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_eleven)));
			break;
		}
		case 12: {
			TextView titlePage = (TextView) view.findViewById(R.id.tooltips_description);
			titlePage.setText(Html.fromHtml(getString(R.string.tooltips_top_description_twelve)));
			break;
		}
		case 13: {
			TextView description = (TextView) view.findViewById(R.id.tooltips_description);
			description.setText(Html.fromHtml(getString(R.string.tooltips_top_description_thirteen)));
			break;
		}
		case 14: {
			TextView description = (TextView) view.findViewById(R.id.tooltips_description);
			description.setText(Html.fromHtml(getString(R.string.tooltips_top_description_fourteen)));
			break;
		}
		case 15: {
			TextView description = (TextView) view.findViewById(R.id.tooltips_description);
			description.setText(Html.fromHtml(getString(R.string.tooltips_top_description_fifteen)));
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The current overlay is removed first, so the step shown next builds a new one. Example: back
	 * from step 3 shows step 2, and back from step 2 shows the first screen.
	 */
	private void handlerBackTooltipsClick(int i) {
		// handler back button
		if (tooltipsTutorialMeetPeople != null) {
			tooltipsTutorialMeetPeople.cleanUp();
		}
		tooltipsTutorialMeetPeople = null;

		// Steps 1 and 2 go back to the first tooltip; later steps go back to the previous one.
		switch (i) {
		case 1:
		case 2:
			showTooltipsTutorialFirst();
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			showTooltipsTutorial(i - 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: next from step 14 shows step 15, and next from step 15 shows the finish screen,
	 * step 16; other values do nothing after the overlay is removed.
	 */
	private void handlerNextTooltipsClick(int i) {
		// handler next button
		if (tooltipsTutorialMeetPeople != null) {
			tooltipsTutorialMeetPeople.cleanUp();
		}
		tooltipsTutorialMeetPeople = null;

		switch (i) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			showTooltipsTutorial(i + 1);
			break;
		case 15:
			showTooltipsTutorialFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each way out of the tutorial ends here. The AccessPagesResponse answer clears the tooltip
	 * flag and calls showLoginBonus, which continues the startup popups.
	 */
	public void updateAccessPages() {
		setShowNotification(true);
		AccessedPagesRequest request = new AccessedPagesRequest(UserPreferences.getInstance().getToken(), 1);
        restartRequestServer(ACCESSED_PAGES_REQUEST, request);
	}

	/**
	 * Loader id of the accessed-pages request; parseResponse checks it alongside the constant ids,
	 * so it must stay distinct from them.
	 */
	private int ACCESSED_PAGES_REQUEST = 1000;

	/**
	 * Opens the search settings with the stored meet people setting.
	 */
	public void openSearch() {
		gotoSearchSetting(MeetPeopleSetting.getInstance(mAppContext).getResponse());
	}
    /**
	 * Show dialog mission tutorial
     */
    public void showMissionDialog(){
		if (getChildFragmentManager().findFragmentByTag("dialog_mission") == null) {
			NewMissionDialog newMissionDialog =
					NewMissionDialog.newInstance();
			newMissionDialog.show(getChildFragmentManager(), "dialog_mission");
		}
    }

    /**
     * Replaces the current page with the newbie missions list under the given back stack tag.
     */
    public void goToListMission(){
		replaceFragment(new NewbieMissionsFragment(), "backstack_frg");
    }

	/**
	 * dismiss other dialog
	 */
	public void dismissOtherDialog(){
		if(mNewsDialog != null){
			mNewsDialog.dismiss();
		}
		if(mLoginBonusDialog != null){
			mLoginBonusDialog.dismiss();
		}
		if(mDialogHowToUseForFemale != null){
			mDialogHowToUseForFemale.dismiss();
		}
	}

	/**
	 * Resumes the login bonus chain that onStart skipped when it showed the mission dialog.
	 */
	public void cancelGoToListMission() {
		showLoginBonus();
	}

	public void switchTab(int i) {
        viewPager.setCurrentItem(i);
    }

	/**
	 * Sets isRefresh so the next tab selected is refreshed as well, fetches the user's own info
	 * and refreshes the tab now shown.
	 */
	public void refreshList() {
		isRefresh = true;
		requestUserinfo();
		refreshListTab();
    }

	/**
	 * Sends the stored user id when there is one, otherwise only the token.
	 */
	private void requestUserinfo() {
		final UserPreferences pref = UserPreferences.getInstance();
		String userId = pref.getUserId();
		String token = pref.getToken();
		if (userId != null && userId.length() != 0) {
			restartRequestServer(LOADER_GET_MY_INFO, new UserInfoRequest(token, userId));
		} else {
			restartRequestServer(LOADER_GET_MY_INFO, new UserInfoRequest(token));
		}
	}

	/**
	 * The user id is saved only when the answer has one, so an empty answer keeps the stored id;
	 * name and points are saved as given.
	 */
	private void handleMyUserInfo(UserInfoResponse response) {
		UserPreferences pref = UserPreferences.getInstance();
		if (!TextUtils.isEmpty(response.getUserId())) {
			pref.saveUserId(response.getUserId());
		}
		pref.saveUserName(response.getUserName());
		pref.saveNumberPoint(response.getPoint());
	}

	/**
	 * Asks the adapter for the fragment at the current position and refreshes it when it is a
	 * HistoryFragment or PeopleListFragment; other types are left alone.
	 */
	private void refreshListTab() {
		int currentItem = viewPager.getCurrentItem();
		Fragment fragment = (Fragment) homePagerAdapter.instantiateItem(viewPager, currentItem);
		if (fragment instanceof HistoryFragment) {
			((HistoryFragment) fragment).refreshList();
		} else if (fragment instanceof PeopleListFragment) {
			((PeopleListFragment) fragment).refreshList();
		}
	}
}
