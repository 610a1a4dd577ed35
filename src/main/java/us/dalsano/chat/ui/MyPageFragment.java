/*
 * Shows the my-page tab. It inflates its layout and opens the user's own profile page when the
 * profile row is tapped. On every resume it refreshes the avatar, name and points from the stored
 * user preferences, so changes made on pages opened over it appear when it comes back.
 */
package us.dalsano.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The main screen's "my page" tab: the user's avatar, name and points, and their own profile. */
public class MyPageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user id is read from the preferences when the row is tapped, not when the view is
        // built.
        view.findViewById(R.id.my_page_profile).setOnClickListener(v ->
                replaceFragment(MyProfileFragment.newInstance(UserPreferences.getInstance().getUserId())));
    }

    @Override
    public void onResume() {
        super.onResume();
        UserPreferences pref = UserPreferences.getInstance();
        View view = requireView();
        // This is done in onResume rather than onViewCreated so the values are read again each
        // time the tab returns to the front. The avatar link is built from the stored token and
        // avatar id.
        ImageUtil.loadAvatarImage(new ImageRequest(pref.getToken(), pref.getAvaId(), 1).toURL(),
                (ImageView) view.findViewById(R.id.my_page_avatar));
        ((TextView) view.findViewById(R.id.my_page_name)).setText(pref.getUserName());
        ((TextView) view.findViewById(R.id.my_page_points)).setText(getString(R.string.my_page_points, pref.getNumberPoint()));
    }

    @Override
    protected boolean isControlNavigation() {
        return false;
    }
}
