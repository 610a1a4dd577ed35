/*
 * Loads the blocked users with a token-only BlockedUsersRequest and shows their names. A tap asks
 * for confirmation and then sends the two-argument request with that user's id. Both answers are
 * parsed as BlockedUsersResponse, so the reply to an unblock also replaces the list. mUserIds runs
 * parallel to the adapter: the name at position i belongs to mUserIds.get(i).
 */
package us.dalsano.chat.ui.settings.blocked_list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.BlockedUsersRequest;
import us.dalsano.chat.connection.response.BlockedUsersResponse;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The users the user has blocked, as the server lists them; tapping one unblocks them. */
public class BlockedUsersFragment extends BaseFragment implements ResponseReceiver {
    private static final int LOADER_BLOCKED_USERS = 0;

    private ArrayAdapter<String> mAdapter;
    /**
     * Same order and length as the adapter's names, as the server returns them; empty until the
     * first answer.
     */
    private List<String> mUserIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.lv_blocked_users);
        // Shown in place of the list while the adapter has no names.
        list.setEmptyView(view.findViewById(R.id.tv_blocked_users_empty));
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, item, position, id) -> confirmUnblock(position));
        restartRequestServer(LOADER_BLOCKED_USERS, new BlockedUsersRequest(UserPreferences.getInstance().getToken()));
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.blocked_users_title);
        }
    }

    private void confirmUnblock(int position) {
        // The id is read now, so the request unblocks the user who was tapped even if the list
        // changes while the dialog is open.
        String userId = mUserIds.get(position);
        CustomConfirmDialog dialog = new CustomConfirmDialog(getActivity(), null,
                getString(R.string.blocked_users_unblock, mAdapter.getItem(position)), true);
        dialog.setOnButtonClick(() -> restartRequestServer(LOADER_BLOCKED_USERS,
                new BlockedUsersRequest(UserPreferences.getInstance().getToken(), userId)));
        dialog.show();
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new BlockedUsersResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The finished loader is destroyed so it does not deliver this result again.
        getLoaderManager().destroyLoader(loader.getId());
        if (response.getCode() != 0) {
            // On failure the list on screen stays as it was.
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        BlockedUsersResponse blocked = (BlockedUsersResponse) response;
        // Ids and names are both replaced from one response, which keeps them aligned by position.
        mUserIds = blocked.getUserIds();
        mAdapter.clear();
        mAdapter.addAll(blocked.getUserNames());
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
