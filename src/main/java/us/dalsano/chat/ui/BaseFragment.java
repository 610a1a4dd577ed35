package us.dalsano.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import us.dalsano.chat.R;
import us.dalsano.chat.actionbar.CustomActionBar;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.ServerRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.navigationmanager.NavigationManager;
import us.dalsano.chat.ui.customeview.NavigationBar;

/**
 * Base of the app's pages: the host's action bar and page navigation, and requests to the API
 * server answered to the page itself when it is a ResponseReceiver.
 */
public class BaseFragment extends Fragment {
    private static final int REQUEST_TYPE = 1;

    protected BaseFragmentActivity baseFragmentActivity;
    protected CustomActionBar mActionBar;
    protected Context mAppContext;
    protected NavigationManager mNavigationManager;

    private ServerRequest mServerRequest;
    private ImageFetcher mImageFetcher;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the host, so the request and image objects made from it
        // keep no activity.
        mAppContext = context.getApplicationContext();
        // On other hosts baseFragmentActivity stays null and setShowNotification does nothing.
        if (context instanceof BaseFragmentActivity) {
            baseFragmentActivity = (BaseFragmentActivity) context;
        }
        // On other hosts the action bar and navigation stay null. The bar methods check for that,
        // but replaceFragment and addFragment need a CustomActionBarActivity host.
        if (context instanceof CustomActionBarActivity) {
            CustomActionBarActivity activity = (CustomActionBarActivity) context;
            mActionBar = activity.getCustomActionBar();
            mNavigationManager = activity.getNavigationManager();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only ResponseReceiver pages get a request object here. Other pages must call
        // setUpServerRequestWith before requestServer or restartRequestServer.
        if (this instanceof ResponseReceiver) {
            setUpServerRequestWith((ResponseReceiver) this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a page above puts the bar back in this page's
        // state.
        if (isControlNavigation()) {
            resetNavigationBar();
        }
        if (hasImageFetcher()) {
            // Paired with onPause, which pauses the loading again.
            getImageFetcher().setPauseWork(false);
        }
    }

    /** True for a page that loads images all the time it is shown, which pause while it is not. */
    protected boolean hasImageFetcher() {
        return false;
    }

    /** Lets the host show in-app notifications, or holds them while a tutorial covers the page. */
    public void setShowNotification(boolean show) {
        if (baseFragmentActivity != null) {
            baseFragmentActivity.setShowNotification(show);
        }
    }

    /** No page shows a waiting dialog before its requests, so none is left to hide. */
    public void hideWaitingDialog() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasImageFetcher()) {
            getImageFetcher().setPauseWork(true);
        }
        // The focus is dropped after the page pauses, so leaving it does not keep the keyboard
        // open.
        clearAllFocusableFields();
    }

    /** Takes the focus from the page's text field, so a page left behind keeps no keyboard open. */
    public void clearAllFocusableFields() {
        View focus = getView() == null ? null : getView().findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /** Marks the pages that offer sharing through Facebook; nothing is sent to Facebook from here. */
    protected boolean hasFacebookController() {
        return false;
    }

    /** False for a page inside another page, which leaves the action bar to its parent. */
    protected boolean isControlNavigation() {
        return true;
    }

    /** Puts the action bar in this page's state. */
    protected void resetNavigationBar() {
        if (mActionBar != null) {
            mActionBar.syncActionBar();
        }
    }

    /**
     * Takes the page's own title off the bar's right button as the page's view goes; a title that a
     * page opened after it has set stays.
     */
    protected void clearNavigationRightTitle(int titleId) {
        TextView right = getNavigationBar() == null ? null : getNavigationBar().findViewById(R.id.cv_navigation_bar_btn_right);
        // Clears the text only when it still equals this page's title.
        if (right != null && getString(titleId).contentEquals(right.getText())) {
            right.setText(null);
        }
    }

    /** The bar of the host's action bar; null on a host without one. */
    public NavigationBar getNavigationBar() {
        return mActionBar == null ? null : mActionBar.getView().findViewById(R.id.action_bar_navigation);
    }

    /** The action bar's left button: the main menu on the root page, back on the others. */
    public void onNavigationLeftClick(View view) {
        FragmentActivity activity = requireActivity();
        // With pages on the back stack, the button goes back. On the root page it opens the
        // drawer, and on a host without main_drawer it does nothing.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.onBackPressed();
            return;
        }
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /** The page's loader of images from the image server, made on first use. */
    public ImageFetcher getImageFetcher() {
        if (mImageFetcher == null) {
            // Uses the application context, so this needs onAttach to have run first.
            mImageFetcher = new ImageFetcher(mAppContext);
        }
        return mImageFetcher;
    }

    /** Sends this page's requests to the given receiver instead of the page. */
    public void setUpServerRequestWith(ResponseReceiver receiver) {
        // Loaders belong to this fragment's LoaderManager. Calling this again replaces where later
        // answers go.
        mServerRequest = new ServerRequest(LoaderManager.getInstance(this), mAppContext, receiver);
    }

    /** Sends the request, or hands back the answer a loader with this id already holds. */
    protected void requestServer(int loaderId, RequestParams params) {
        mServerRequest.initLoader(loaderId, REQUEST_TYPE, params);
    }

    public void restartRequestServer(int loaderId, RequestParams params) {
        // Uses the page's fixed request type, 1.
        restartRequestServer(loaderId, REQUEST_TYPE, params);
    }

    public void restartRequestServer(int loaderId, int requestType, RequestParams params) {
        mServerRequest.restartLoader(loaderId, requestType, params);
    }

    /** Sends the next page of a list; its answer goes to the list's receiver. */
    public void requestServerGetMoreData(int loaderId, RequestParams params, ResponseReceiver receiver) {
        // A separate request object, so the page's own receiver stays in place. It shares this
        // page's LoaderManager, so loaderId must differ from the page's own loader ids, or
        // restarting would replace that loader.
        new ServerRequest(LoaderManager.getInstance(this), mAppContext, receiver)
                .restartLoader(loaderId, REQUEST_TYPE, params);
    }

    /** Opens the fragment as a page over this one. */
    public void replaceFragment(Fragment fragment, String tag) {
        mNavigationManager.replacePage(fragment, tag);
    }

    public void replaceFragment(BaseFragment fragment, String tag) {
        // The cast selects the Fragment overload. Without it, this method would call itself
        // forever.
        replaceFragment((Fragment) fragment, tag);
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /** Opens the fragment as a page over this one, which stays as it is underneath. */
    public void addFragment(Fragment fragment, boolean animate) {
        mNavigationManager.addPage(fragment, animate);
    }

    public void addFragment(Fragment fragment) {
        // Animated by default.
        addFragment(fragment, true);
    }
}
