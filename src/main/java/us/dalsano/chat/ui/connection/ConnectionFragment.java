package us.dalsano.chat.ui.connection;

import androidx.fragment.app.Fragment;

/** The followers and following lists as other pages open them: the follow page. */
public final class ConnectionFragment {

    /** Told when the number of users the signed-in user follows changes. */
    public interface OnChangeItem {
        void onFavorites(int number);
    }

    /**
     * Not instantiable; it only hands out the follow page.
     */
    private ConnectionFragment() {
    }

    /**
     * focusTabIndex follows FollowPagerAdapter's order: 0 followers, 1 following.
     */
    public static Fragment newInstance(boolean isNavigationBack, int focusTabIndex) {
        return FollowPageFragment.newInstance(isNavigationBack, focusTabIndex);
    }
}
