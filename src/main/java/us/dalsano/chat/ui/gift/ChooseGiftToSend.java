/*
 * The page shows the recipient's name, then loads the gift list through the base fragment's loader
 * and fills a plain ListView with one "name, price" line per gift. A tap builds a GIFT chat
 * message from the gift's id and hands it to ChatManager. Only when sendMessage returns true does
 * the page report RESULT_OK to the stored target and go back; otherwise it stays open. The user id
 * and name come from the arguments bundle, while the target is held in plain fields.
 */
package us.dalsano.chat.ui.gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.GetInCallGiftsRequest;
import us.dalsano.chat.connection.response.GetInCallGiftsResponse;
import us.dalsano.chat.entity.Gift;
import us.dalsano.chat.entity.GiftCategories;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.buzz.list.BaseBuzzListFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * The gifts one can give a user: a tap sends the chosen one to them as a chat message, tells the
 * page that opened this one, and goes back.
 */
public class ChooseGiftToSend extends BaseFragment implements ResponseReceiver {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final int LOADER_GIFTS = 0;

    /**
     * Filled by receiveResponse; its order matches the adapter rows, so a clicked position indexes
     * straight into it.
     */
    private List<Gift> mGifts;
    /**
     * A plain field instead of the framework's target fragment, so it is null after recreation and
     * nothing is reported then.
     */
    private Fragment mTarget;
    private int mRequestCode;

    /** The category names the gifts to list; the server lists them all. */
    public static ChooseGiftToSend newInstance(String userId, String userName, GiftCategories category) {
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        args.putString(KEY_USER_NAME, userName);
        ChooseGiftToSend fragment = new ChooseGiftToSend();
        fragment.setArguments(args);
        return fragment;
    }

    /** The list to tell of the gift sent; it sits in another fragment manager than this page. */
    public void setTargetFragment(BaseBuzzListFragment target, int requestCode) {
        mTarget = target;
        mRequestCode = requestCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.choose_gift_to)).setText(
                getString(R.string.give_gift_to, requireArguments().getString(KEY_USER_NAME)));
        ((ListView) view.findViewById(R.id.choose_gift_list)).setOnItemClickListener(
                (parent, item, position, id) -> send(mGifts.get(position)));
        // Starts the gift request each time the view is created; receiveResponse fills the list
        // when it answers.
        restartRequestServer(LOADER_GIFTS, new GetInCallGiftsRequest());
    }

    private void send(Gift gift) {
        // The sender is the signed-in user and the receiver is the user id from the arguments. The
        // message value is the gift id followed by a fixed separator suffix.
        Message message = new Message(UserPreferences.getInstance().getUserId(),
                requireArguments().getString(KEY_USER_ID), MessageType.GIFT, gift.getId() + "| | ");
        // Reports and navigates only when the send succeeds; on failure the page stays so the user
        // can pick again.
        if (ChatManager.getInstance(requireContext()).sendMessage(message)) {
            if (mTarget != null) {
                // Calls onActivityResult directly, because the target lives in another fragment
                // manager and the framework does not route results there.
                mTarget.onActivityResult(mRequestCode, Activity.RESULT_OK, null);
            }
            mNavigationManager.goBack();
        }
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new GetInCallGiftsResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Destroys the finished loader so its result is not delivered to this page again.
        getLoaderManager().destroyLoader(loader.getId());
        // Assigned before the error check, so after a failed answer mGifts may hold a list even
        // though no adapter is set.
        mGifts = ((GetInCallGiftsResponse) response).getGiftList();
        // A non-zero code or a missing list shows the error dialog and leaves the list empty, so
        // no row can be tapped.
        if (response.getCode() != 0 || mGifts == null) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        // Each line comes from the give_gift_item format with name and price, added in mGifts
        // order so positions stay aligned.
        for (Gift gift : mGifts) {
            adapter.add(getString(R.string.give_gift_item, gift.getName(), gift.getPrice()));
        }
        ((ListView) requireView().findViewById(R.id.choose_gift_list)).setAdapter(adapter);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
