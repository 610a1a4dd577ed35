/*
 * Pages through people's profiles in a ViewPager, one MyProfileFragment per user id. newInstance
 * packs the ids of the non-banner people, the tapped id, the search setting and the more flag into
 * the arguments, and onViewCreated reads them back into mUserIds and mIsMoreAvailable. Selecting
 * the last page while more are available sends a MeetPeopleRequest built from the stored setting.
 * receiveResponse then appends the new ids and refreshes the adapter, so the page count only
 * grows.
 */
package us.dalsano.chat.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.MeetPeopleRequest;
import us.dalsano.chat.connection.response.MeetPeopleResponse;
import us.dalsano.chat.connection.response.MeetPeopleSettingResponse;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.util.preferece.LocationPreferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The profiles of a people list, one page each, opened at the person tapped; swiping past the last
 * one loads the list's next people while the server has more.
 */
public class SliderProfileFragment extends BaseFragment implements ResponseReceiver {
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_USER_IDS = "user_ids";
    private static final String ARG_SETTING = "setting";
    private static final String ARG_MORE = "more";
    /**
     * The only loader this fragment starts, used for every next-people request.
     */
    private static final int LOADER_MORE_PEOPLE = 0;

    /**
     * Ids in page order, so page i shows mUserIds.get(i); it changes only by appending in
     * receiveResponse.
     */
    private ArrayList<String> mUserIds;
    /**
     * False while a next-people request is in flight, so the last page asks only once;
     * receiveResponse sets it again from the server's answer.
     */
    private boolean mIsMoreAvailable;
    private FragmentStatePagerAdapter mAdapter;

    public static SliderProfileFragment newInstance(String userId, ArrayList<MeetPeople> people,
                                                    MeetPeopleSettingResponse setting, boolean isMoreAvailable) {
        ArrayList<String> userIds = new ArrayList<>();
        // Banners are skipped so that every page is a person: 3 people and 1 banner give 3 pages.
        for (MeetPeople person : people) {
            if (!person.isBanner()) {
                userIds.add(person.getUserId());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USER_ID, userId);
        bundle.putStringArrayList(ARG_USER_IDS, userIds);
        bundle.putSerializable(ARG_SETTING, setting);
        bundle.putBoolean(ARG_MORE, isMoreAvailable);
        SliderProfileFragment fragment = new SliderProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserIds = requireArguments().getStringArrayList(ARG_USER_IDS);
        mIsMoreAvailable = requireArguments().getBoolean(ARG_MORE);
        ViewPager pager = view.findViewById(R.id.slider_profile_pager);
        // Only the current page is resumed, and pages further off are destroyed with their state
        // saved. Appending ids keeps every existing position, so notifyDataSetChanged just adds
        // pages at the end.
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return MyProfileFragment.newInstance(mUserIds.get(position));
            }

            @Override
            public int getCount() {
                return mUserIds.size();
            }
        };
        pager.setAdapter(mAdapter);
        // An id not in the list, such as null, makes indexOf return -1, and the pager opens at
        // page 0. The listener is added after this, so the opening page does not trigger a load.
        pager.setCurrentItem(Math.max(0, mUserIds.indexOf(requireArguments().getString(ARG_USER_ID))));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 20 ids, selecting page 19 triggers the load. Clearing the flag before
                // loading keeps a swipe back and forth from sending a second request.
                if (position == mUserIds.size() - 1 && mIsMoreAvailable) {
                    mIsMoreAvailable = false;
                    loadMorePeople();
                }
            }
        });
    }

    private void loadMorePeople() {
        // newInstance must have been given a non-null setting, because its getters are called
        // below.
        MeetPeopleSettingResponse setting = (MeetPeopleSettingResponse) requireArguments().getSerializable(ARG_SETTING);
        LocationPreferences location = LocationPreferences.getInstance();
        // Skips as many people as there are ids already held, takes the take_meetpeople count, and
        // uses the current location from LocationPreferences.
        restartRequestServer(LOADER_MORE_PEOPLE, new MeetPeopleRequest(UserPreferences.getInstance().getToken(),
                setting.getSortType(), setting.getFilter(), setting.isNewLogin(), setting.getLowerAge(),
                setting.getUpperAge(), location.getLongtitude(), location.getLatitude(), setting.getDistance(),
                setting.getRegion(), setting.getGender(), mUserIds.size(),
                getResources().getInteger(R.integer.take_meetpeople)));
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new MeetPeopleResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // A failed response leaves mIsMoreAvailable false, so reaching the last page asks for
        // nothing more.
        if (response.getCode() != 0) {
            return;
        }
        MeetPeopleResponse people = (MeetPeopleResponse) response;
        for (MeetPeople person : people.getPeoples()) {
            // Ids already paged are skipped, so a person the server returns again does not get a
            // second page.
            if (!mUserIds.contains(person.getUserId())) {
                mUserIds.add(person.getUserId());
            }
        }
        mIsMoreAvailable = people.isMoreAvaiable();
        // Tells the pager that its count grew.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
