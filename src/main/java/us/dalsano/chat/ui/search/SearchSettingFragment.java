/*
 * Sends a SearchByNameRequest with the trimmed text of the name field when the search button is
 * tapped. The returned people are shown in a two-column grid through SearchNameAdapter. Each
 * response replaces the whole grid and shows the empty label when no one was found. Tapping a
 * person opens their MyProfileFragment through the OnItemClickListener this class implements.
 */
package us.dalsano.chat.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.SearchByNameRequest;
import us.dalsano.chat.connection.response.MeetPeopleResponse;
import us.dalsano.chat.connection.response.MeetPeopleSettingResponse;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The search page of the home screen: people found by a part of their name, in a grid. */
public class SearchSettingFragment extends BaseFragment implements ResponseReceiver, OnItemClickListener {
    private static final int LOADER_SEARCH_BY_NAME = 0;

    private EditText mTxtName;
    private TextView mTxtEmpty;
    private SearchNameAdapter mAdapter;

    /** The name search needs nothing of the meet people setting the home screen passes. */
    public static Fragment newInstance(MeetPeopleSettingResponse response) {
        return new SearchSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTxtName = view.findViewById(R.id.search_name_input);
        mTxtEmpty = view.findViewById(R.id.search_name_empty);
        RecyclerView results = view.findViewById(R.id.search_name_results);
        results.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Starts empty; receiveResponse fills it.
        mAdapter = new SearchNameAdapter(new ArrayList<>());
        mAdapter.setOnItemClickListener(this);
        results.setAdapter(mAdapter);
        view.findViewById(R.id.search_name_button).setOnClickListener(v -> search());
    }

    private void search() {
        String name = mTxtName.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the last results on screen.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String token = UserPreferences.getInstance().getToken();
        int take = getResources().getInteger(R.integer.take_meetpeople);
        // Always asks from offset 0 for take_meetpeople people, so only the first page of matches
        // is shown.
        restartRequestServer(LOADER_SEARCH_BY_NAME, new SearchByNameRequest(token, name, 0, take));
    }

    @Override
    public void onClickItem(MeetPeople user) {
        replaceFragment(MyProfileFragment.newInstance(user.getUserId()));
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
        // With no activity there is nothing to show a dialog on, so the response is dropped.
        if (getActivity() == null) {
            return;
        }
        if (response.getCode() != 0) {
            // On failure the previous results stay in the grid.
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        MeetPeopleResponse people = (MeetPeopleResponse) response;
        // The adapter's contents are replaced, not added to, so each search shows only its own
        // matches.
        mAdapter.replaceAll(people.getPeoples());
        mTxtEmpty.setVisibility(people.getPeoples().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
