/*
 * Hosts a three-tab screen of people lists, where each tab's child fragment is created on first
 * selection and refreshed when the tab is selected again. initView builds the tab headers and
 * keeps their title, count and background views in fields; onTabChanged then retitles the
 * navigation bars, restyles those views and records the tab index. After the activity is created,
 * a history-count request runs through the loader, and its response is saved to UserPreferences
 * and shown as badges. Child lists can also update those badges through onUpdateItem. The current
 * tab index survives view recreation through the saved bundle or mInstanceState.
 */
package us.dalsano.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import java.util.Random;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.GetHistoryNumberRequest;
import us.dalsano.chat.connection.response.GetNumberResponse;
import us.dalsano.chat.ui.connection.BasePeopleListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.NavigationBar;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Fragment of Footprint screen.
 */
public class HistoryFragment extends BaseFragment implements
    TabHost.OnTabChangeListener, NavigationBar.OnNavigationClickListener, ResponseReceiver {

  /**
   * Keys for saved state, separate from the argument keys below that newInstance writes.
   */
  private static final String KEY_CURRENT_TAB_INDEX = "CURRENT_TAB_INDEX";
  private static final String KEY_IS_NAVIGATION_BACK = "IS_NAVIGATION_BACK";

  private static final String IS_NAVIGATION_BACK = "is_back";
  private static final String FOCUS_TAB_INDEX = "focus_tab_index";

  private static final String TAG = "HistoryFragment";
  /**
   * Loader ID matched in parseResponse to build a GetNumberResponse.
   */
  private static final int LOADER_ID_LOAD_ATTENDTION = 105;
  /**
   * Tab positions follow the order of the addTab calls in initView; handleTitle maps tags back to
   * these values.
   */
  public static final int TAB_VISITORS_INDEX = 0;
  public static final int TAB_MY_HISTORY_INDEX = 1;
  public static final int TAB_SECRET_PICS_INDEX = 2;

  /** Tab ID: My Footprints. */
  public static final String TAB_MY_HISTORY = "My_history" + new Random().nextInt();
  /** Who Footprints. */
  public static final String TAB_VISITORS = "Visitors" + new Random().nextInt();
  /**
   * Each tag gets a random int suffix drawn once at class initialization, so tags stay fixed for
   * the process and serve both as TabHost tags and as child fragment tags.
   */
  public static final String TAB_SECRET = "Secret" + new Random().nextInt();

  private TabHost mTabHost;
  /**
   * Starts at tab 0; overwritten by arguments, then by saved state, then on each tab change.
   */
  private int mCurrentIndexTab = 0;
  /**
   * Tag of the last selected tab, used by refreshList; null until onTabChanged first runs.
   */
  private String mTabIdFocus;

  private TextView tvTitleVisitors;

  private TextView tvTitleMyHistory;

  private TextView tvTitleSecret;

  /**
   * Count badges, written by initNumberOnTab and onUpdateItem, so initView must bind them first.
   */
  public TextView tvNumVisitors;
  public TextView tvNumMyHistory;
  public TextView tvNumSecret;

  private LinearLayout mTabVisitors;
  private LinearLayout mTabMyHistory;
  private LinearLayout mTabSecret;

  private boolean mIsNavigationBack;
  /**
   * True from onCreate and onResume, false after onDestroyView; gates the refresh of an existing
   * child in onTabChanged.
   */
  private boolean isForeground = true;

  /**
   * Snapshot taken in onDestroyView and read in onActivityCreated when the view is rebuilt without
   * a saved bundle.
   */
  private Bundle mInstanceState;

  /**
   * Builds the same bundle that onSaveInstanceState writes, without going through the framework.
   */
  public Bundle saveInstanceState() {
    Bundle state = new Bundle();
    state.putInt(KEY_CURRENT_TAB_INDEX, mCurrentIndexTab);
    state.putBoolean(KEY_IS_NAVIGATION_BACK, mIsNavigationBack);
    return state;
  }

  /**
   * @return fragment
   */
  public static HistoryFragment newInstance(boolean isNavigationBack, int focusTabIndex) {
    // Arguments are read in onCreateView; focusTabIndex is expected to be one of the TAB_*_INDEX
    // values.
    HistoryFragment fragment = new HistoryFragment();
    Bundle args = new Bundle();
    args.putBoolean(IS_NAVIGATION_BACK, isNavigationBack);
    args.putInt(FOCUS_TAB_INDEX, focusTabIndex);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Keeps the application context in the inherited mAppContext field.
    mAppContext = activity.getApplicationContext();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isForeground = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    isForeground = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View mView = inflater.inflate(R.layout.fragment_connection, container,
        false);
    // Arguments set the starting tab; onActivityCreated can still override it from saved state.
    if (getArguments() != null) {
      mIsNavigationBack = getArguments().getBoolean(IS_NAVIGATION_BACK);
      mCurrentIndexTab = getArguments().getInt(FOCUS_TAB_INDEX);
    }
    initView(mView);

    return mView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A framework bundle wins over mInstanceState; if the chosen bundle lacks the key, the index
    // becomes -1.
    if (savedInstanceState != null) {
      mCurrentIndexTab = savedInstanceState.getInt(KEY_CURRENT_TAB_INDEX, -1);
    } else if (mInstanceState != null) {
      mCurrentIndexTab = mInstanceState.getInt(KEY_CURRENT_TAB_INDEX, -1);
    }
    // Starts the count request whose response fills the badges in receiveResponse.
    requestGetAttention();
    mTabHost.setCurrentTab(mCurrentIndexTab);
    // Tab 0 is already current after the first addTab in initView, and the listener was attached
    // after that, so setCurrentTab(0) raises no callback and onTabChanged is called by hand to
    // create the first child.
    if (mCurrentIndexTab == TAB_VISITORS_INDEX) {
      onTabChanged(TAB_VISITORS);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_CURRENT_TAB_INDEX, mCurrentIndexTab);
    outState.putBoolean(KEY_IS_NAVIGATION_BACK, mIsNavigationBack);
  }

  /**
   * Init view.
   *
   * @param view
   */
  private void initView(View view) {
    // setup must run before addTab when the TabHost comes from a layout.
    mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
    mTabHost.setup();

    /**
     * Tab who footprint
     */
    String titleWho = getString(R.string.footprints_title_visitors);
    mTabHost.addTab(newTabSpec(
        mTabHost.getContext(),
        TAB_VISITORS,
        R.id.fragment_connection_tab_visitors,
        titleWho));

    /**
     * Tab my footprint
     */
    String titleMe = getString(R.string.footprints_title_my_history);
    mTabHost.addTab(newTabSpec(
        mTabHost.getContext(),
        TAB_MY_HISTORY,
        R.id.fragment_connection_tab_my_history,
        titleMe));

    String titleSecret = getString(R.string.footprints_title_secret_pics);
    mTabHost.addTab(newTabSpec(
        mTabHost.getContext(),
        TAB_SECRET,
        R.id.fragment_connection_tab_secret_pics,
        titleSecret));

    // Attached after all tabs are added, so adding tabs never triggers onTabChanged.
    mTabHost.setOnTabChangedListener(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Snapshot the tab index so a later onActivityCreated without a saved bundle can restore it.
    mInstanceState = saveInstanceState();
    isForeground = false;
  }

  private TabHost.TabSpec newTabSpec(Context context, String tag, int idContentView,
      String title) {
    // Content is a view id inside fragment_connection; onTabChanged later places the tab's child
    // fragment into that same container.
    TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
    View indicator = getTabIndicator(context, tag, title);
    tabSpec.setIndicator(indicator);
    tabSpec.setContent(idContentView);
    return tabSpec;
  }

  /**
   * Create tab header.
   *
   * @param context
   * @param tag tab tag
   * @param title tab title
   * @return tab header view
   */
  private View getTabIndicator(Context context, String tag, String title) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Each call inflates a fresh copy of one layout that holds the widgets for all three tabs;
    // only the widgets matching the tag are kept in fields and titled, so one call per tag binds
    // one set.
    View view = inflater.inflate(R.layout.tab_connection_widget, null);

    TextView tab = null;
    if (tag.equals(TAB_VISITORS)) {
      tab = (TextView) view.findViewById(R.id.tab_visitors_widget_title_who);
      tvTitleVisitors = (TextView) view.findViewById(R.id.tab_visitors_widget_title_who);
      tvNumVisitors = (TextView) view.findViewById(R.id.tab_visitors_widget_title_who_num);
      mTabVisitors = (LinearLayout) view.findViewById(R.id.tab_visitors_widget_who);
      int numbWhoFoot = UserPreferences.getInstance().getVisitorsNum();
      tvNumVisitors.setText(String.valueOf(numbWhoFoot));
      // The badge shows the stored count and hides at zero or below, e.g. 3 shows "3" and 0 hides
      // it.
      tvNumVisitors.setVisibility(numbWhoFoot > 0 ? View.VISIBLE : View.GONE);

    } else if (tag.equals(TAB_MY_HISTORY)) {
      tab = (TextView) view.findViewById(R.id.tab_my_history_widget_title_me);
      tvTitleMyHistory = (TextView) view.findViewById(R.id.tab_my_history_widget_title_me);
      tvNumMyHistory = (TextView) view.findViewById(R.id.tab_my_history_widget_title_me_num);
      mTabMyHistory = (LinearLayout) view.findViewById(R.id.tab_my_history_widget_me);
      int myFootPrintsNumb = UserPreferences.getInstance().getMyFootPrintsNumb();
      tvNumMyHistory.setText(String.valueOf(myFootPrintsNumb));
      tvNumMyHistory.setVisibility(myFootPrintsNumb > 0 ? View.VISIBLE : View.GONE);
    } else if (tag.equals(TAB_SECRET)) {
      tab = (TextView) view.findViewById(R.id.tab_secret_widget_title);
      tvTitleSecret = (TextView) view.findViewById(R.id.tab_secret_widget_title);
      tvNumSecret = (TextView) view.findViewById(R.id.tab_secret_widget_title_num);
      mTabSecret = (LinearLayout) view.findViewById(R.id.tab_secret_widget);
      int secretNumb = UserPreferences.getInstance().getSecretNum();
      tvNumSecret.setText(String.valueOf(secretNumb));
      tvNumSecret.setVisibility(secretNumb > 0 ? View.VISIBLE : View.GONE);
    }

    // An unknown tag leaves tab null, and the layout is returned untitled.
    if (tab != null) {
      tab.setVisibility(View.VISIBLE);
      tab.setText(title);
    }
    return view;
  }

  /**
   * The chosen tab gets its own selected drawable (left, center or right by position), and
   * changeBackground restyles the other two layouts and all text.
   */
  private void changeBackGroundTabSelected(String tabId) {
    if (tabId.equals(TAB_MY_HISTORY)) {
      mTabMyHistory.setBackgroundResource(R.drawable.tabhost_center_selected);
      changeBackground(mTabVisitors, mTabSecret, tvTitleMyHistory, tvNumMyHistory,
          tvTitleVisitors, tvNumVisitors, tvTitleSecret, tvNumSecret);
    } else if (tabId.equals(TAB_VISITORS)) {
      mTabVisitors.setBackgroundResource(R.drawable.tabhost_left_selected);
      changeBackground(mTabMyHistory, mTabSecret, tvTitleVisitors, tvNumVisitors,
          tvTitleMyHistory, tvNumMyHistory, tvTitleSecret, tvNumSecret);
    } else if (tabId.equals(TAB_SECRET)) {
      mTabSecret.setBackgroundResource(R.drawable.tabhost_right_selected);
      changeBackground(mTabMyHistory, mTabVisitors, tvTitleSecret, tvNumSecret,
          tvTitleMyHistory, tvNumMyHistory, tvTitleVisitors, tvNumVisitors);
    }
  }

  /**
   * Clears the two unselected layouts, then colors text by argument position: the first two views
   * (the selected title and count) white, the rest primary. For TAB_SECRET, tvTitleSecret and
   * tvNumSecret turn white and the other four primary.
   */
  private void changeBackground(LinearLayout mTabDeselect, LinearLayout mTabDeselect2,
      TextView... tv) {
    mTabDeselect.setBackgroundResource(R.color.transparent);
    mTabDeselect2.setBackgroundResource(R.color.transparent);
    for (int i = 0; i < tv.length; i++) {
      if (i == 0 || i == 1) {
        tv[i].setTextColor(getResources().getColor(R.color.white));
      } else {
        tv[i].setTextColor(getResources().getColor(R.color.primary));
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
   */
  @Override
  public void onTabChanged(String tabId) {
    // Remember the focused tag for refreshList before any other step.
    mTabIdFocus = tabId;
    FragmentManager fm = getChildFragmentManager();
    // Child fragments are stored under the tab tag, so a hit means this tab was opened before.
    Fragment fragment = fm.findFragmentByTag(tabId);
    handleTitle(tabId);
    handleNativeActionbarTitle(tabId);
    // change background tab
    changeBackGroundTabSelected(tabId);

    // First visit: create the tab's list, wire its count callback to onUpdateItem, and place it in
    // the tab's content container under the tab tag.
    if (fragment == null) {
      fragment = null;
      int contentId = -1;
      if (tabId.equals(TAB_MY_HISTORY)) {
        fragment = new MyHistoryFragment();
        contentId = R.id.fragment_connection_tab_my_history;
      } else if (tabId.equals(TAB_VISITORS)) {
        fragment = new VisitorsFragment();
        contentId = R.id.fragment_connection_tab_visitors;
      } else if (tabId.equals(TAB_SECRET)) {
        fragment = new SecretFragment();
        contentId = R.id.fragment_connection_tab_secret_pics;
      }

      if (fragment != null) {
        ((BasePeopleListFragment) fragment).setOnFootprintUpdateItem(onUpdateItem);
        // commit is asynchronous, so the new fragment may not be found by tag until the
        // transaction runs.
        fm.beginTransaction().replace(contentId, fragment, tabId).commit();
      }
    } else {
      // On a revisit, the existing list refreshes only while isForeground is true.
      if (isForeground) {
        if (fragment instanceof MyHistoryFragment)
          ((MyHistoryFragment) fragment).onRefresh();
        else if (fragment instanceof VisitorsFragment)
          ((VisitorsFragment) fragment).onRefresh();
        else if (fragment instanceof SecretFragment) {
          ((SecretFragment) fragment).onRefresh();
        }
      }
    }
  }

  /**
   * Handle title custom navigation.
   *
   * @param tabId tab id
   */
  private void handleTitle(String tabId) {
    // Sets the navigation bar title and mCurrentIndexTab; handleNativeActionbarTitle sets the
    // index again but returns early when mActionBar is null, so this method keeps the index
    // current in that case.
    if (tabId.equals(TAB_MY_HISTORY)) {
      getNavigationBar().setCenterTitle(R.string.footprints_title_my_history);
      mCurrentIndexTab = TAB_MY_HISTORY_INDEX;

    } else if (tabId.equals(TAB_VISITORS)) {
      getNavigationBar().setCenterTitle(R.string.footprints_title_visitors);
      mCurrentIndexTab = TAB_VISITORS_INDEX;

    } else if (tabId.equals(TAB_SECRET)) {
      getNavigationBar().setCenterTitle(R.string.footprints_title_secret_pics);
      mCurrentIndexTab = TAB_SECRET_PICS_INDEX;

    }
  }

  /**
   * Handle tile native action bar.
   *
   * @param tabId
   */
  private void handleNativeActionbarTitle(String tabId) {
    if (mActionBar == null) {
      return;
    }

    if (tabId.equals(TAB_MY_HISTORY)) {
      mActionBar.setTextLeftTitle(R.string.footprints_title_my_history);
      mCurrentIndexTab = TAB_MY_HISTORY_INDEX;
    } else if (tabId.equals(TAB_VISITORS)) {
      mActionBar.setTextLeftTitle(R.string.footprints_title_visitors);
      mCurrentIndexTab = TAB_VISITORS_INDEX;
    } else if (tabId.equals(TAB_SECRET)) {
      mActionBar.setTextLeftTitle(R.string.footprints_title_secret_pics);
      mCurrentIndexTab = TAB_SECRET_PICS_INDEX;
    }
  }

  /**
   * @return tab host.
   */
  public TabHost getTabHost() {
    return mTabHost;
  }

  /**
   * Remove all fragment in tab.
   */
  private void removeAllTab() {
    // Searches getFragmentManager for the my-history and visitors tags and removes whichever it
    // finds in one transaction.
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      boolean shouldCommit = false;

      FragmentTransaction ft = fm.beginTransaction();

      Fragment myHistory = fm.findFragmentByTag(TAB_MY_HISTORY);
      Fragment visitors = fm.findFragmentByTag(TAB_VISITORS);

      if (myHistory != null) {
        ft.remove(myHistory);
        shouldCommit = true;
      }
      if (visitors != null) {
        ft.remove(visitors);
        shouldCommit = true;
      }

      // Commits only when something was removed; commitAllowingStateLoss does not throw if state
      // was already saved.
      if (shouldCommit) {
        ft.commitAllowingStateLoss();
      }
    }
  }

  @Override
  public void onNavigationLeftClick(View view) {
    super.onNavigationLeftClick(view);
  }

  @Override
  public void onNavigationRightClick(View view) {

  }

  @Override
  public void onBaseLoaderReset(Loader<Response> loader) {

  }

  @Override
  public void startRequest(int loaderId) {

  }

  /**
   * Sends the user's token; parseResponse turns the result into a GetNumberResponse under
   * LOADER_ID_LOAD_ATTENDTION.
   */
  private void requestGetAttention() {
    restartRequestServer(LOADER_ID_LOAD_ATTENDTION,
        new GetHistoryNumberRequest(
            UserPreferences.getInstance().getToken()));
  }

  @Override
  public void receiveResponse(Loader<Response> loader, Response response) {
    // Responses arriving after the fragment is detached are dropped.
    if (getActivity() == null) {
      return;
    }
    // Drops the finished loader so its result is not delivered again.
    getLoaderManager().destroyLoader(loader.getId());

    // Neu response NG, thong bao loi
    if (response.getCode() != 0) {
      // Code 0 is success; any other code except 70 shows an error dialog, and 70 stays silent.
      // The counts are still read below whatever the code.
      if (response.getCode() != 70) {
        ErrorApiDialog.showAlert(getActivity(), R.string.common_error,
            response.getCode());
      }
    }

    if (response instanceof GetNumberResponse) {
      showCheckOutAndFavor((GetNumberResponse) response);
    }
  }

  @Override
  public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
    // Only the count loader yields a response; any other ID returns null.
    if (loaderID == LOADER_ID_LOAD_ATTENDTION) {
      return new GetNumberResponse(responseData);
    }
    return null;
  }

  private void showCheckOutAndFavor(GetNumberResponse mResponse) {

    mResponse.getNew_checkout_num();
    // The checkout count feeds the visitors badge and the unlock-backstage count feeds the secret
    // badge; the favorite count is only stored.
    int myFootprintNum = mResponse.getMy_footprint_num();
    mResponse.getNew_fvt_num();
    int favoiteNum = mResponse.getFvt_num();
    int checkoutNum = mResponse.getCheckout_num();
    mResponse.getNew_like_num();
    int unlockBackstage = mResponse.getUnlock_backstage_num();

    UserPreferences mPreference = UserPreferences.getInstance();
    // Lưu số người thích mình
    mPreference.saveNumberFavoritedMe(favoiteNum);
    mPreference.saveVisitorsNum(checkoutNum);
    mPreference.saveMyFootPrintsNumb(myFootprintNum);
    mPreference.saveSecretNumb(unlockBackstage);
    // hiển thị số feature lên tap người thích mình
    initNumberOnTab();
  }

  /**
   * Reads the counts back from UserPreferences, so the badges match what showCheckOutAndFavor just
   * saved; initView must already have bound the tvNum fields.
   */
  private void initNumberOnTab() {
    UserPreferences mPreference = UserPreferences.getInstance();
    int visotiorsNum = mPreference.getVisitorsNum();
    int myFootPrintsNumb = mPreference.getMyFootPrintsNumb();
    int secretNumb = mPreference.getSecretNum();
    tvNumVisitors.setVisibility(visotiorsNum > 0 ? View.VISIBLE : View.GONE);
    tvNumVisitors.setText(String.valueOf(visotiorsNum));

    tvNumMyHistory.setVisibility(myFootPrintsNumb > 0 ? View.VISIBLE : View.GONE);
    tvNumMyHistory.setText(String.valueOf(myFootPrintsNumb));

    tvNumSecret.setVisibility(secretNumb > 0 ? View.VISIBLE : View.GONE);
    tvNumSecret.setText(String.valueOf(secretNumb));
  }

  /**
   * Callback handed to each child list in onTabChanged so the list can update the badges.
   */
  public interface OnFootprintUpdateItem {
    void onWhoFootprints(int count);

    void onMyFootprints(int count);

    void onSecretFootprints(int count);
  }

  /**
   * Each method hides its badge at exactly 0 and shows any other value, including negatives,
   * whereas the other badge code hides every count up to zero.
   */
  public OnFootprintUpdateItem onUpdateItem = new OnFootprintUpdateItem() {

    @Override
    public void onMyFootprints(int count) {
      if (count == 0) {
        tvNumMyHistory.setVisibility(View.GONE);
      } else {
        tvNumMyHistory.setVisibility(View.VISIBLE);
        tvNumMyHistory.setText(String.valueOf(count));
      }
    }

    @Override
    public void onWhoFootprints(int count) {
      if (count == 0) {
        tvNumVisitors.setVisibility(View.GONE);
      } else {
        tvNumVisitors.setVisibility(View.VISIBLE);
        tvNumVisitors.setText(String.valueOf(count));
      }
    }

    @Override
    public void onSecretFootprints(int count) {
      if (count == 0) {
        tvNumSecret.setVisibility(View.GONE);
      } else {
        tvNumSecret.setVisibility(View.VISIBLE);
        tvNumSecret.setText(String.valueOf(count));
      }
    }

  };

  /**
   * Refresh list of the focused tab.
   */
  public void refreshList() {
    // Refreshes the child under the last focused tag; if none is found, instanceof fails and
    // nothing happens.
    FragmentManager fm = getChildFragmentManager();
    Fragment f = fm.findFragmentByTag(mTabIdFocus);
    if (f instanceof BasePeopleListFragment) {
      ((BasePeopleListFragment) f).onRefresh();
    }
  }

}
