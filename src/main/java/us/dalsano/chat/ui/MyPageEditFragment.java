package us.dalsano.chat.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import us.dalsano.chat.ui.account.ProfileRegisterFragment;

/** The user's own profile edited from the my page: the profile form in its my-page mode. */
public class MyPageEditFragment extends ProfileRegisterFragment {

    public MyPageEditFragment() {
        Bundle args = new Bundle();
        args.putBoolean(USER_PROFILE_FROM_MY_PAGE, true);
        setArguments(args);
    }

    public static Fragment newInstance(boolean isFromMyPage) {
        Fragment fragment = new MyPageEditFragment();
        fragment.requireArguments().putBoolean(USER_PROFILE_FROM_MY_PAGE, isFromMyPage);
        return fragment;
    }
}
