package us.dalsano.chat.ui;

import us.dalsano.chat.R;

/** My footprints: people whose profile the current user opened (the "lst_my_footprint" list). */
public class MyHistoryFragment extends FootprintListFragment {

    public MyHistoryFragment() {
        super(ListType.MY_FOOTPRINTS, R.layout.fragment_my_history, "lst_my_footprint", R.string.footprints_title_my_history);
    }

    /**
     * Each list page reports its count to its own badge method; this one feeds my footprints.
     */
    @Override
    protected void showCount(HistoryFragment.OnFootprintUpdateItem badge, int count) {
        badge.onMyFootprints(count);
    }
}
