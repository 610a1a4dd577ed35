package us.dalsano.chat.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.function.Supplier;

import us.dalsano.chat.R;
import us.dalsano.chat.call.GoodBadCallDialogFragment;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.request.ImageCircleRequest;
import us.dalsano.chat.entity.NotificationMessage;
import us.dalsano.chat.fcm.FcmMessageService;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.interfaces.BackCallBack;
import us.dalsano.chat.service.ChatService;
import us.dalsano.chat.service.NotificationAppManager;
import us.dalsano.chat.ui.backstage.ManageBackstageActivity;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.call_log.CallLogFragment;
import us.dalsano.chat.ui.notification.NotificationPageFragment;
import us.dalsano.chat.ui.mission.newbie_mission.NewbieMissionsFragment;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.ui.settings.OnLogoutTask;
import us.dalsano.chat.util.LocationFetcher;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.ui.mission.timeless_mission.TimelessMissionsFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The signed-in user's screens: the main screen with its tabs as the root page, the pages opened
 * over it, and the main menu at the left side with the user's avatar, name and how many users they
 * follow, and the ways to the settings, footprints and notifications. While it is started, the
 * device's location is sent to the server (once the user allows it), and the pushes that come are
 * shown as notifications, as they are while no screen is open.
 */
public class MainActivity extends CustomActionBarActivity implements OnLogoutTask {
    private static final int MENU_ITEM_NAME = 0;
    private static final int MENU_ITEM_FOLLOW = 1;
    private static final int MENU_ITEM_AVATAR = 5;
    /**
     * LocationFetcher matches this request code when the permission result comes back.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /** The id of a call just over, whose rating the main screen asks for. */
    public static final String EXTRA_RATE_CALL_ID = "rate_call_id";

    private DrawerLayout mDrawer;
    private ImageFetcher mImageFetcher;
    private ImageView mImgMenuAvatar;
    private TextView mTxtMenuName;
    private TextView mTxtMenuFollow;
    private LocationFetcher mLocationFetcher;
    /**
     * Registered only between onStart and onStop, so this receiver shows no pushes while the
     * activity is stopped.
     */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new NotificationAppManager(context).showNotification((NotificationMessage)
                    intent.getSerializableExtra(FcmMessageService.EXTRA_NOTIFICATION_MESSAGE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawer = findViewById(R.id.main_drawer);
        mImageFetcher = new ImageFetcher(this);
        mImgMenuAvatar = findViewById(R.id.main_menu_avatar);
        mTxtMenuName = findViewById(R.id.main_menu_name);
        mTxtMenuFollow = findViewById(R.id.main_menu_follow);
        // Each tap builds a new page from the supplier, not one kept from before.
        openFromMenu(R.id.main_menu_settings, SettingsFragment::new);
        openFromMenu(R.id.main_menu_footprints, () -> HistoryFragment.newInstance(true, 0));
        openFromMenu(R.id.main_menu_notifications, () -> NotificationPageFragment.newInstance(true, 0));
        openFromMenu(R.id.main_menu_call_log, CallLogFragment::new);
        // The menu starts with the stored values. Later changes call onMainMenuUpdate again.
        onMainMenuUpdate(MENU_ITEM_NAME);
        onMainMenuUpdate(MENU_ITEM_FOLLOW);
        onMainMenuUpdate(MENU_ITEM_AVATAR);
        initialNotificationVew();
        // ChatService is started on every create of this activity.
        startService(new Intent(this, ChatService.class));
        // The root page is added only on a fresh start. After a recreation the fragment manager
        // brings the pages back.
        if (savedInstanceState == null) {
            getNavigationManager().switchPage(MainFragment.newInstance(0));
        }
        mLocationFetcher = new LocationFetcher(this);
        // The location permission is checked on every create. The result reaches LocationFetcher
        // through onRequestPermissionsResult.
        PermissionGrant.verify(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
        // After a recreation a rating dialog already shown comes back with the fragment manager,
        // so it is not asked for again.
        if (savedInstanceState == null) {
            askCallRating(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity gets its new intent here and not through getIntent.
        askCallRating(intent);
    }

    /** The menu item opens its page over the active one. */
    private void openFromMenu(int itemId, Supplier<Fragment> page) {
        findViewById(itemId).setOnClickListener(v -> {
            mDrawer.closeDrawer(GravityCompat.START);
            getNavigationManager().replacePage(page.get());
        });
    }

    private void askCallRating(Intent intent) {
        String callId = intent.getStringExtra(EXTRA_RATE_CALL_ID);
        if (callId != null) {
            // The extra is removed so that the same intent asks for the rating only once.
            intent.removeExtra(EXTRA_RATE_CALL_ID);
            GoodBadCallDialogFragment.newInstance(callId).show(getSupportFragmentManager(), "GoodBadCallDialog");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // LocationFetcher follows the activity's start, stop, destroy and permission result.
        mLocationFetcher.doOnStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver,
                new IntentFilter(FcmMessageService.ACTION_FCM_RECEIVE_MESSAGE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationFetcher.doOnStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationFetcher.doOnDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLocationFetcher.doOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Forgets the signed-in user on this device; the app starts at sign-up again. */
    @Override
    public void executeLogoutTask() {
        // Only the stored preferences are cleared here.
        UserPreferences.getInstance().clear();
    }

    /** Shows the menu item's new value (0 the user's name, 1 how many users they follow, 5 the avatar). */
    public void onMainMenuUpdate(int menuItem) {
        UserPreferences pref = UserPreferences.getInstance();
        switch (menuItem) {
            case MENU_ITEM_NAME:
                mTxtMenuName.setText(pref.getUserName());
                break;
            case MENU_ITEM_FOLLOW:
                mTxtMenuFollow.setText(getString(R.string.main_menu_follow, pref.getNumberFavorite()));
                break;
            case MENU_ITEM_AVATAR:
                mImageFetcher.loadImageByGender(new ImageCircleRequest(pref.getToken(), pref.getAvaId()),
                        mImgMenuAvatar, getResources().getDimensionPixelSize(R.dimen.main_menu_avatar),
                        pref.getGender(), null);
                break;
        }
    }

    /** A result asked for by a page (a picked photo) goes to the page, or the main screen's tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getNavigationManager().getActivePage();
        // The main screen is not the receiver; its active tab gets the result. With no active
        // page, the result is dropped.
        if (page instanceof MainFragment) {
            page = ((MainFragment) page).getActiveTab();
        }
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the timeless missions of the category (1 expert, 2 special) over the active page. */
    public void showTimelessMissionsPage(int category) {
        getNavigationManager().replacePage(TimelessMissionsFragment.newInstance(category));
    }

    /**
     * Back closes the open menu first; then the page, or the tab of the main screen, may handle it
     * (BackCallBack); otherwise the page closes, and on the root page the app.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment page = getNavigationManager().getActivePage();
        if (page instanceof MainFragment) {
            page = ((MainFragment) page).getActiveTab();
        }
        // The back press is consumed only when callBack returns true. Otherwise the page closes.
        if (page instanceof BackCallBack && ((BackCallBack) page).callBack()) {
            return;
        }
        getNavigationManager().goBack();
    }

    /** Opens the page over the active one; the tag names the page. */
    public void addFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    /** The profile of the user a notification is from. */
    public void showProfile(NotificationMessage notificationMessage) {
        showProfile(notificationMessage.getUserid());
    }

    public void showProfile(String userId) {
        getNavigationManager().replacePage(MyProfileFragment.newInstance(userId));
    }

    /** The main screen on its "my page" tab. */
    public void showMyPage() {
        getNavigationManager().switchPage(MainFragment.newInstance(4));
    }

    /** The backstage pictures of the user. */
    public void showListBackstage(String userId) {
        // The last argument is true only when userId is not the signed-in user's. userId must not
        // be null.
        ManageBackstageActivity.startManagerBackstage(this, userId,
                !userId.equals(UserPreferences.getInstance().getUserId()));
    }

    /** Set while a purchase started from the point screen is in the store's flow. */
    public static boolean allowShowToastBuyPointSuccess;

    /** Opens the fragment as a page over the active one, under the tag. */
    public void replaceFragment(Fragment fragment, String tag) {
        getNavigationManager().replacePage(fragment, tag);
    }

    /** Closes the tutorial that the main screen's tab shows over itself, if any. */
    public void hideTutorial() {
        Fragment page = getNavigationManager().getActivePage();
        // The tab's callBack result is not used here.
        if (page instanceof MainFragment && ((MainFragment) page).getActiveTab() instanceof BackCallBack) {
            ((BackCallBack) ((MainFragment) page).getActiveTab()).callBack();
        }
    }

    /**
     * The buzz a notification is about; ownBuzz tells a notification about the user's own buzz
     * from one about a comment. Both open the buzz's detail.
     */
    public void showBuzzDetail(NotificationMessage notificationMessage, boolean ownBuzz) {
        getNavigationManager().replacePage(BuzzDetail.newInstance(notificationMessage.getBuzzId()));
    }

    /** The timeline on the user's own posts. */
    public void showMyPost(NotificationMessage notificationMessage) {
        getNavigationManager().replacePage(BuzzFragment.newInstance(true, "Buzz_Mine"));
    }

    public void showNewbieMissionsPage() {
        getNavigationManager().replacePage(new NewbieMissionsFragment());
    }

    private static final int MENU_ITEM_HELP = 17;

    /** Acts for a main menu item (17 opens the help page), closing the menu first when asked. */
    public void handleMenu(int menuItem, boolean closeMenu) {
        if (closeMenu) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        if (menuItem == MENU_ITEM_HELP) {
            // The help page opens without a tag.
            replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_FAQ), null);
        }
    }
}
