package us.dalsano.chat.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.account.ProfileRegisterFragment;
import us.dalsano.chat.ui.customeview.NavigationBar;

/**
 * The user's own profile edited from the my page: the profile form in its my-page mode, saved by
 * the action bar's right button as ProfileRegisterActivity's registers it.
 */
public class MyPageEditFragment extends ProfileRegisterFragment implements NavigationBar.OnNavigationClickListener {

    /**
     * Set in the constructor, so the form is in my-page mode even when it is created without
     * newInstance.
     */
    public MyPageEditFragment() {
        Bundle args = new Bundle();
        args.putBoolean(USER_PROFILE_FROM_MY_PAGE, true);
        setArguments(args);
    }

    public static Fragment newInstance(boolean isFromMyPage) {
        Fragment fragment = new MyPageEditFragment();
        // requireArguments cannot fail here, because the constructor always sets arguments. This
        // only overwrites the flag.
        fragment.requireArguments().putBoolean(USER_PROFILE_FROM_MY_PAGE, isFromMyPage);
        return fragment;
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (getNavigationBar() != null) {
            // The label is set again each time this page resets the shared bar.
            getNavigationBar().setNavigationRightTitle(R.string.profile_reg_register);
        }
    }

    /** The bar's right button is this page's own: it goes with the page's view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the same label that resetNavigationBar set, so pages shown later do not keep this
        // save button.
        clearNavigationRightTitle(R.string.profile_reg_register);
    }

    @Override
    public void onNavigationRightClick(View view) {
        // The right button saves the profile through the form's own register path.
        editProfile();
    }
}
