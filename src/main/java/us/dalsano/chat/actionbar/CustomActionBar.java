package us.dalsano.chat.actionbar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.CustomActionBarActivity;
import us.dalsano.chat.ui.HomeFragment;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.chat.OnlineSettingFragment;
import us.dalsano.chat.ui.customeview.NavigationBar;

/**
 * The app's action bar: a NavigationBar (left button: main menu on the root page, back on the
 * others; title; right button) whose clicks go to the active page, and a right image (the search,
 * while the home tab is active), with the tabs of the page's pager shown under it (the activity's
 * action_bar_tab_layout).
 */
public class CustomActionBar {
    protected final AppCompatActivity mActivity;
    private final View mView;
    protected final NavigationBar mNavigationBar;
    private final View mImgLeft;
    private final TextView mTxtTitle;
    private final TextView mBtnRight;
    private final ImageView mImgRight;
    private ViewPager mViewPager;

    public CustomActionBar(AppCompatActivity activity) {
        mActivity = activity;
        ActionBar actionBar = activity.getSupportActionBar();
        // Inflated with the action bar's themed context so its views get the bar's theme. The
        // parent is null since setCustomView attaches it.
        mView = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.custom_action_bar, null);
        mNavigationBar = mView.findViewById(R.id.action_bar_navigation);
        mImgLeft = mView.findViewById(R.id.cv_navigation_bar_img_left);
        mTxtTitle = mView.findViewById(R.id.cv_navigation_bar_txt_title);
        mBtnRight = mView.findViewById(R.id.cv_navigation_bar_btn_right);
        mImgRight = mView.findViewById(R.id.action_bar_img_right);
        mNavigationBar.setOnNavigationClickListener(new NavigationBar.OnNavigationClickListener() {
            @Override
            public void onNavigationLeftClick(View view) {
                Fragment page = getActivePage();
                // Only a BaseFragment page takes the left click, and other pages ignore it.
                if (page instanceof BaseFragment) {
                    ((BaseFragment) page).onNavigationLeftClick(view);
                }
            }

            @Override
            public void onNavigationRightClick(View view) {
                Fragment page = getActivePage();
                // A page implementing the listener is checked before the OnlineSettingFragment
                // case.
                if (page instanceof NavigationBar.OnNavigationClickListener) {
                    ((NavigationBar.OnNavigationClickListener) page).onNavigationRightClick(view);
                } else if (page instanceof OnlineSettingFragment) {
                    ((OnlineSettingFragment) page).onDone();
                }
            }
        });
        mImgRight.setOnClickListener(view -> {
            Fragment page = getActivePage();
            // The search opens only on the home tab, where syncActionBar shows this image.
            if (page instanceof HomeFragment) {
                ((HomeFragment) page).openSearch();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(mView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
    }

    /** The page the bar's buttons act for: the active page, or the main screen's active tab. */
    private Fragment getActivePage() {
        // Without a CustomActionBarActivity there is no page, so no button reaches one.
        if (!(mActivity instanceof CustomActionBarActivity)) {
            return null;
        }
        Fragment page = ((CustomActionBarActivity) mActivity).getNavigationManager().getActivePage();
        // On the main screen the active tab takes the buttons when it is a BaseFragment. Otherwise
        // MainFragment keeps them.
        if (page instanceof MainFragment && ((MainFragment) page).getActiveTab() instanceof BaseFragment) {
            page = ((MainFragment) page).getActiveTab();
        }
        return page;
    }

    public View getView() {
        return mView;
    }

    public View getImgRight() {
        return mImgRight;
    }

    public void setTextLeftTitle(String title) {
        mTxtTitle.setText(title);
    }

    public void setTextLeftTitle(int resId) {
        mTxtTitle.setText(resId);
    }

    /**
     * Puts the bar in the state of the active page: shown, the left button as menu or back, the
     * right image on the home tab, and the tabs only while the pager they belong to is on screen.
     */
    public void syncActionBar() {
        // An empty back stack means the root page, so the left button shows the menu.
        boolean isRoot = mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0;
        mNavigationBar.setNavigationLeftLogo(isRoot ? R.drawable.nav_menu : R.drawable.nav_back);
        // The pager left the window with its page, so the tabs are hidden and the old pager is no
        // longer held.
        if (mViewPager != null && !mViewPager.isAttachedToWindow()) {
            mViewPager = null;
            getTabLayout().setVisibility(View.GONE);
        }
        mImgRight.setVisibility(getActivePage() instanceof HomeFragment ? View.VISIBLE : View.GONE);
        show();
    }

    public void hide() {
        mActivity.getSupportActionBar().hide();
    }

    public void show() {
        mActivity.getSupportActionBar().show();
    }

    /** Shows the pager's pages as tabs under the bar. */
    public void setTabLayout(ViewPager viewPager) {
        mViewPager = viewPager;
        TabLayout tabLayout = getTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }

    public TabLayout getTabLayout() {
        // Looked up in the activity's layout on every call, not in the bar's own view.
        return mActivity.findViewById(R.id.action_bar_tab_layout);
    }

    public void setAllEnable(boolean enable) {
        mImgLeft.setEnabled(enable);
        mBtnRight.setEnabled(enable);
        mImgRight.setEnabled(enable);
    }

    public void enableEditRightButton() {
        mBtnRight.setEnabled(true);
    }
}
