package us.dalsano.chat.ui;

import us.dalsano.chat.R;

/** Visitors: people who opened the current user's profile (the "lst_chk_out" list). */
public class VisitorsFragment extends FootprintListFragment {

    public VisitorsFragment() {
        super(ListType.WHO_CHECKS_OUT_ME, R.layout.fragment_visitors, "lst_chk_out", R.string.footprints_title_visitors);
    }

    @Override
    protected void showCount(HistoryFragment.OnFootprintUpdateItem badge, int count) {
        badge.onWhoFootprints(count);
    }
}
