package us.dalsano.chat.ui.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.profile.MyProfileFragment;

/**
 * A list tab of the notification page: its layout, set up in initView; a tap on a user's name opens
 * that user's profile.
 */
public abstract class BaseNotificationListFragment extends BaseFragment implements OnNotiItemClickListener {

    protected abstract int getLayoutResource();

    protected abstract void initView(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before the view is returned, so getView() is still null inside it;
        // subclasses must work from v.
        View v = inflater.inflate(getLayoutResource(), container, false);
        initView(v);
        return v;
    }

    @Override
    protected boolean isControlNavigation() {
        return false;
    }

    @Override
    public void onShowProfile(String userId) {
        replaceFragment(MyProfileFragment.newInstance(userId), "user_profile");
    }
}
