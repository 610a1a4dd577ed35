/*
 * Lists every region alias from RegionUtils in a single-choice list and checks the one whose code
 * was passed to newInstance. A tap sends that region's code to the target fragment's
 * onActivityResult under the target request code and then goes back. The caller must therefore set
 * a target fragment before this page is shown.
 */
package us.dalsano.chat.ui.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.Region;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.util.RegionUtils;

/**
 * The regions to choose from, the current one checked. The choice goes back to the target
 * fragment as "region_selected" and the page closes.
 */
public class ChooseRegionFragment extends BaseFragment {
    /**
     * Holds the code of the region to check.
     */
    private static final String ARG_REGION = "region";

    /** isSearch: a region to search by rather than to live in; both choose from the same list. */
    public static ChooseRegionFragment newInstance(int regionCode, boolean isSearch) {
        ChooseRegionFragment fragment = new ChooseRegionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REGION, regionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Region> regions = RegionUtils.getInstance(requireContext()).getRegions();
        List<String> names = new ArrayList<>();
        int checked = -1;
        for (Region region : regions) {
            // checked is taken before the alias is added, so it equals that alias's index: with
            // codes 10, 20, 30 and 20 passed, checked is 1. When no code matches, it stays -1.
            if (region.getCode() == requireArguments().getInt(ARG_REGION)) {
                checked = names.size();
            }
            names.add(region.getAlias());
        }
        ListView list = (ListView) inflater.inflate(R.layout.fragment_choose_region, container, false);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(checked, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // regions and names share one order, so the tapped position indexes regions directly.
            Intent data = new Intent().putExtra("region_selected", regions.get(position).getCode());
            // The result goes straight to the target instead of through the activity, and a null
            // target would throw a NullPointerException here.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            mNavigationManager.goBack();
        });
        return list;
    }
}
