/*
 * Hosts the profile registration form and routes the action bar's buttons to it: the left button
 * acts as back and the right one submits the form. While pages opened over the form sit on the
 * back stack, the right button does nothing and back pops them. With an empty stack, back hands
 * control to the form's backToFirstScreen.
 */
package us.dalsano.chat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.User;
import us.dalsano.chat.ui.CustomActionBarActivity;
import us.dalsano.chat.ui.customeview.NavigationBar;

/**
 * Profile registration of a new user: ProfileRegisterFragment with the pages it opens. The action
 * bar's right button registers; back on the form returns to sign-up.
 */
public class ProfileRegisterActivity extends CustomActionBarActivity {
    private static final String EXTRA_USER_TYPE = "extra_user_type";

    private ProfileRegisterFragment mRegisterFragment;

    /** Registration of a new user of the type (0 performer, 1 viewer). */
    public static void start(Activity activity, int userType) {
        activity.startActivity(new Intent(activity, ProfileRegisterActivity.class).putExtra(EXTRA_USER_TYPE, userType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_register);
        // The form is created only on a fresh start. After recreation the fragment manager has
        // already restored it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            User user = (User) getIntent().getSerializableExtra(SignUpActivity.EXTRA_USER_DATA);
            // Without user data from sign-up, a blank user is made with the type passed to
            // start(), or 1 when the extra is missing.
            if (user == null) {
                user = new User();
                user.setUserType(getIntent().getIntExtra(EXTRA_USER_TYPE, 1));
            }
            mRegisterFragment = ProfileRegisterFragment.newInstance(user);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mRegisterFragment).commit();
        } else {
            // This takes the restored form to be the first fragment in the manager's list.
            mRegisterFragment = (ProfileRegisterFragment) getSupportFragmentManager().getFragments().get(0);
        }
        getCustomActionBar().setTextLeftTitle(R.string.profile_reg_title);
        NavigationBar bar = getCustomActionBar().getView().findViewById(R.id.action_bar_navigation);
        bar.setNavigationRightTitle(R.string.profile_reg_register);
        bar.setOnNavigationClickListener(new NavigationBar.OnNavigationClickListener() {
            @Override
            public void onNavigationLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onNavigationRightClick(View view) {
                // A back stack count of 0 means the form itself is showing rather than a page
                // opened over it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mRegisterFragment.editProfile();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mRegisterFragment.backToFirstScreen();
        } else {
            super.onBackPressed();
        }
    }
}
