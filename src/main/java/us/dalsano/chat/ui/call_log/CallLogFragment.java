/*
 * Loads the call log when its view is created and shows it in a RecyclerView. Rows reach the
 * fragment through ICheckCall: setUserInfo stores the user, and checkCall then reads mUserInfo, so
 * setUserInfo must come first or mUserInfo is null. Each request runs on its own loader id.
 * receiveResponse destroys that loader and routes the result by id: the log goes to the adapter,
 * and check results go to the shared call handler together with whether it was video.
 */
package us.dalsano.chat.ui.call_log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CallLogRequest;
import us.dalsano.chat.connection.request.CheckCallV2Request;
import us.dalsano.chat.connection.response.CallLogResponse;
import us.dalsano.chat.connection.response.CheckCallV2Response;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.buzz.list.response.HandleCallVideoNowResponse;
import us.dalsano.chat.ui.customeview.VerifiedAgeDialog;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The user's calls, newest first, as the server lists them. A row's voice and video buttons check
 * the call with the server and make it; the row itself opens the other user's profile.
 */
public class CallLogFragment extends BaseFragment implements ResponseReceiver, ICheckCall {
    /**
     * Video and voice checks get different ids so receiveResponse can tell them apart, and a check
     * never takes the log's loader.
     */
    private static final int LOADER_CALL_LOG = 0;
    private static final int LOADER_CHECK_VIDEO_CALL = 1;
    private static final int LOADER_CHECK_VOICE_CALL = 2;

    /**
     * The adapter holds this fragment as its ICheckCall, so each row's buttons call back here.
     */
    private final Adapter mAdapter = new Adapter(this);
    /**
     * One handler serves both call types and is given the same user as mUserInfo in setUserInfo.
     */
    private final HandleCallVideoNowResponse mCallHandler = new HandleCallVideoNowResponse();
    private CallUserInfo mUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.rv_call_log);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        // Requested each time the view is created, so coming back to the screen reloads the list.
        restartRequestServer(LOADER_CALL_LOG, new CallLogRequest(UserPreferences.getInstance().getToken()));
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        // The navigation bar can be absent, so the title is set only when there is one.
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.call_log);
        }
    }

    @Override
    public void setUserInfo(CallUserInfo info) {
        mUserInfo = info;
        mCallHandler.setCallUserInfo(info);
    }

    /** An unverified age is asked to be verified first, as on the timeline; otherwise the server checks the call. */
    @Override
    public void checkCall(boolean isVideo) {
        UserPreferences pref = UserPreferences.getInstance();
        // Without a verified age no request is sent. The dialog's confirm opens the age
        // verification web page through replaceFragment, and cancel does nothing.
        if (!pref.isVerifiedAge()) {
            Utility.showDialogVerifiedAge(getChildFragmentManager(), new VerifiedAgeDialog.VerifiedAgeListener() {
                @Override
                public void onVerifiedAge() {
                    replaceFragment(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_VERIFY_AGE));
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        // The call type is sent as 1 for video and 2 for voice. Example: the voice button uses
        // loader 2 and sends type 2.
        restartRequestServer(isVideo ? LOADER_CHECK_VIDEO_CALL : LOADER_CHECK_VOICE_CALL,
                new CheckCallV2Request(pref.getToken(), mUserInfo.getUserId(), isVideo ? 1 : 2, pref.getUserId()));
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        // Every id other than the log's is a call check, so both check ids parse as
        // CheckCallV2Response.
        return loaderId == LOADER_CALL_LOG ? new CallLogResponse(data) : new CheckCallV2Response(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        int id = loader.getId();
        // The loader is dropped as soon as its result arrives, which frees the id for the next
        // request of the same kind.
        getLoaderManager().destroyLoader(id);
        if (id == LOADER_CALL_LOG) {
            // A failed code or a missing list leaves the rows as they were, and no error is shown.
            if (response.getCode() == 0 && ((CallLogResponse) response).getCallLogs() != null) {
                mAdapter.show(((CallLogResponse) response).getCallLogs());
            }
        } else {
            // The cast holds because only the two check ids reach this branch. The boolean tells
            // the handler which kind of call was checked.
            mCallHandler.handleCheckCall(this, id == LOADER_CHECK_VIDEO_CALL, (CheckCallV2Response) response);
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    private static class Adapter extends RecyclerView.Adapter<CallLogViewHolder> {
        private final ICheckCall mCheckCall;
        private final List<CallLog> mCallLogs = new ArrayList<>();

        Adapter(ICheckCall checkCall) {
            mCheckCall = checkCall;
        }

        /**
         * Replaces the whole list instead of appending to it, then redraws every row.
         */
        void show(List<CallLog> callLogs) {
            mCallLogs.clear();
            mCallLogs.addAll(callLogs);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CallLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CallLogViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_call_log, parent, false), mCheckCall);
        }

        @Override
        public void onBindViewHolder(@NonNull CallLogViewHolder holder, int position) {
            holder.bindView(mCallLogs.get(position));
        }

        @Override
        public int getItemCount() {
            return mCallLogs.size();
        }
    }
}
