/*
 * Shows the list of people the current user has favorited and keeps the favorite count in the
 * title in sync. The title starts from the count cached in UserPreferences. Each refresh restarts
 * loader LOADER_ID_USER_INFO with a UserInfoRequest. parseResponse turns that loader's data into a
 * UserInfoResponse. receiveResponse then saves the favourited number and passes it to updateTitle,
 * which also forwards it to the ConnectionFragment.OnChangeItem handler. Removing an item lowers
 * the cached count right away and updates the main menu. Both load-more hooks return null.
 */
package us.dalsano.chat.ui.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.PeopleListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.request.UserInfoRequest;
import us.dalsano.chat.connection.response.UserInfoResponse;
import us.dalsano.chat.entity.PeopleConnection;
import us.dalsano.chat.event.HomeEvent;
import us.dalsano.chat.event.RefreshEvent;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

public class FollowingFragment extends BasePeopleListFragment {

	/**
	 * Id 0 is reserved for the user-info request. parseResponse replaces the result of any loader
	 * with this id with a UserInfoResponse.
	 */
	private final int LOADER_ID_USER_INFO = 0;

	public FollowingFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListType = ListType.MY_FAVORITE_LIST;
		// Shows the cached count before any network response. getOnChangeItem may still return
		// null this early, and updateTitle handles that case.
		updateTitle(UserPreferences.getInstance().getNumberFavorite());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_following, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Refreshes once the view exists; getUserVisibleHint and later lifecycle calls can trigger
		// further refreshes.
		onRefresh();
	}

	@Override
	protected RequestParams getRequestParams(int take, int skip) {
		final String token = UserPreferences.getInstance().getToken();
		// The constructor takes skip before take, the reverse of this method's parameter order.
		return new PeopleListRequest("lst_fav", token, skip, take);
	}

	@Override
	protected View getEmptyViewWhenEmptyData() {
		View emptyView = super.getEmptyViewWhenEmptyData();
		ImageView imgEmptyBox = emptyView.findViewById(R.id.item_list_connection_common_image);
		TextView tvEmpty = emptyView.findViewById(R.id.item_list_connection_common_empty_txt);
		TextView btnDiscover = emptyView.findViewById(R.id.btn_discover);
		// Shows the discover button in this empty state. Tapping it posts
		// HomeEvent.onBackHomeEvent() on the default bus.
		btnDiscover.setVisibility(View.VISIBLE);
		imgEmptyBox.setImageResource(R.drawable.empty_follow);
		tvEmpty.setText(R.string.empty_follow_2);
		btnDiscover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(HomeEvent.onBackHomeEvent());
			}
		});
		return emptyView;
	}

	@Override
	protected void onRefreshCompleted(List<PeopleConnection> list, int count) {
		// Skipped when the fragment is detached; otherwise the host is cast to MainActivity.
		if (getActivity() == null) {
			return;
		}

		((MainActivity) getActivity()).onMainMenuUpdate(1);
	}

	@Override
	protected void updateTitle(int number) {
		super.updateTitle(number);
		// The handler is optional; when it is null only the base title update runs.
		final ConnectionFragment.OnChangeItem handle = getOnChangeItem();
		if (handle != null) {
			handle.onFavorites(number);
		}
	}

	@Override
	protected void onRemoveItem() {
		final FragmentActivity activity = getActivity();
		// When the host is not a MainActivity, the cached count is left unchanged.
		if (activity == null || !(activity instanceof MainActivity)) {
			return;
		}
		// Lowers the cached count at once without a server call. The next user-info response
		// overwrites it with the server value.
		UserPreferences.getInstance().decreaseFavorite();

		((MainActivity) activity).onMainMenuUpdate(1);
	}

	@Override
	protected boolean isControlNavigation() {
		return false;
	}

	@Override
	protected String getHeaderListView() {
		return getResources().getString(R.string.text_guide_favorite);
	}

	@Override
	public void receiveResponse(final Loader<Response> loader, Response response) {
		super.receiveResponse(loader, response);
		// Matches on both the loader id and the response type, so other loaders' responses never
		// reach the count handler.
		if (loader.getId() == LOADER_ID_USER_INFO && response instanceof UserInfoResponse) {
			handleUserInfoResponse((UserInfoResponse) response);
		}
	}

	private void handleUserInfoResponse(UserInfoResponse response) {
		int number = response.getFavouritedNumber();
		updateTitle(number);
		// The same number goes to the title first and is then persisted for the next onCreate.
		UserPreferences.getInstance().saveNumberFavorite(number);
	}

	@Override
	public Response parseResponse(int loaderID, ResponseData data, int requestType) {
		// The base parser still runs for every loader. For the user-info id its result is
		// discarded and the raw data is parsed again as a UserInfoResponse.
		Response response = super.parseResponse(loaderID, data, requestType);

		if (loaderID != LOADER_ID_USER_INFO) {
			return response;
		}

		return new UserInfoResponse(data);
	}

	@Override
	protected Response loadMoreResponse(ResponseData data) {
		// Both load-more hooks return null; this list makes no extra request of the kind
		// FollowerFragment makes.
		return null;
	}

	@Override
	protected RequestParams getRequestParamsLoadMore() {
		return null;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		EventBus.getDefault().post(new RefreshEvent());
		final String token = UserPreferences.getInstance().getToken();
		// Each refresh sends a new user-info request with the current token under the same loader
		// id, so the count is fetched again every time.
		restartRequestServer(LOADER_ID_USER_INFO, new UserInfoRequest(token));
	}

	@Override
	public boolean getUserVisibleHint() {
		// Querying this getter has a side effect: each call made while the fragment is visible
		// starts another refresh and another user-info request.
		if (super.getUserVisibleHint()) {
			onRefresh();
		}
		return super.getUserVisibleHint();
	}
}
