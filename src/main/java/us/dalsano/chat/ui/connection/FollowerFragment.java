/*
 * Shows the list of people who favorite the current user. It also keeps that user's favorited
 * count up to date in UserPreferences. The fragment supplies the list request, the empty-state
 * view and the header text to BasePeopleListFragment. Its load-more hook is turned into a
 * GetHistoryNumberRequest, whose GetNumberResponse count is stored locally. A refresh runs when
 * the activity is created, on every resume, and whenever getUserVisibleHint is queried while
 * visible. Each refresh also posts a RefreshEvent.
 */
package us.dalsano.chat.ui.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.GetHistoryNumberRequest;
import us.dalsano.chat.connection.request.PeopleListRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.connection.response.GetNumberResponse;
import us.dalsano.chat.entity.PeopleConnection;
import us.dalsano.chat.event.RefreshEvent;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

public class FollowerFragment extends BasePeopleListFragment {

	public FollowerFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_follower, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigned before the first onRefresh call below, so anything read during that refresh
		// sees this list type.
		mListType = ListType.WHO_FAVORITES_ME;
		onRefresh();
	}

	@Override
	protected RequestParams getRequestParams(int take, int skip) {
		final String token = UserPreferences.getInstance().getToken();
		// The constructor takes skip before take, the reverse of this method's parameter order.
		return new PeopleListRequest("lst_fvt", token, skip, take);
	}

	@Override
	protected View getEmptyViewWhenEmptyData() {
		// Reuses the base empty view and only swaps its image and text for this list.
		View emptyView = super.getEmptyViewWhenEmptyData();
		ImageView imgEmptyBox = emptyView.findViewById(R.id.item_list_connection_common_image);
		TextView tvEmpty = emptyView.findViewById(R.id.item_list_connection_common_empty_txt);
		imgEmptyBox.setImageResource(R.drawable.empty_follower);
		tvEmpty.setText(R.string.empty_follower);
		return emptyView;
	}

	@Override
	protected void onRemoveItem() {

	}

	@Override
	protected boolean isControlNavigation() {
		return false;
	}

	@Override
	protected void onRefreshCompleted(List<PeopleConnection> list, int count) {
	}

	@Override
	public void receiveResponse(final Loader<Response> loader, Response response) {
		super.receiveResponse(loader, response);

		// Returns early without destroying the loader when the fragment is detached or there is no
		// response.
		if (getActivity() == null || response == null) {
			return;
		}

		// Destroyed before the code check, so a response with an error code also releases its
		// loader.
		getLoaderManager().destroyLoader(loader.getId());

		// Codes 0 and 70 are both treated as success; any other code shows an error dialog and
		// stores nothing.
		if (response.getCode() != 0 && response.getCode() != 70) {
			ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
			return;
		}

		// Only count responses are handled here; any other response type is left to the base
		// class's receiveResponse.
		if (response instanceof GetNumberResponse) {
			handleResponse((GetNumberResponse) response);
		}
	}

	private void handleResponse(GetNumberResponse response) {
		// The fetched count overwrites the stored value even when it is zero.
		int number = response.getFvt_num();
		UserPreferences.getInstance().saveNumberFavoritedMe(number);
	}

	@Override
	protected RequestParams getRequestParamsLoadMore() {
		// The load-more hook sends a count request with the current token instead of requesting
		// another page.
		final String token = UserPreferences.getInstance().getToken();
		return new GetHistoryNumberRequest(token);
	}

	@Override
	protected Response loadMoreResponse(ResponseData data) {
		return new GetNumberResponse(data);
	}

	@Override
	protected String getHeaderListView() {
		return getResources().getString(R.string.text_guide_follower);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Every refresh posts a new RefreshEvent on the default bus, including the repeated ones
		// from onResume and getUserVisibleHint.
		EventBus.getDefault().post(new RefreshEvent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Creation followed by resume calls onRefresh twice in a row.
		onRefresh();
	}

	@Override
	public boolean getUserVisibleHint() {
		// Querying this getter has a side effect: each call made while the fragment is visible
		// starts another refresh.
		if (super.getUserVisibleHint()) {
			onRefresh();
		}
		return super.getUserVisibleHint();
	}
}
