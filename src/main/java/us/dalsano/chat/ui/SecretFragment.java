package us.dalsano.chat.ui;

import us.dalsano.chat.R;

/** Secret pictures: people who unlocked the current user's locked pictures (the "lst_unlock_backstage" list). */
public class SecretFragment extends FootprintListFragment {

    public SecretFragment() {
        super(ListType.SECRET_PICS, R.layout.fragment_secret, "lst_unlock_backstage", R.string.footprints_title_secret_pics);
    }

    @Override
    protected void showCount(HistoryFragment.OnFootprintUpdateItem badge, int count) {
        badge.onSecretFootprints(count);
    }
}
