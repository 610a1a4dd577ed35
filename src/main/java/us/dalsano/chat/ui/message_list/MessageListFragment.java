/*
 * refreshList restarts the conversation loader; it runs on resume and whenever the broadcast
 * receiver calls it. receiveResponse sorts either the server's list or, on a non-zero code, a list
 * rebuilt from StatusController's last chats. The result goes into mConversations, the single list
 * that the inner adapter binds by position. Delete mode is a flag plus a count of marked rows fed
 * by each row holder through onMarkDelete. A finished delete triggers a fresh load instead of
 * editing the list locally.
 */
package us.dalsano.chat.ui.message_list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ConversationTypeRequest;
import us.dalsano.chat.connection.request.DeleteConversationRequest;
import us.dalsano.chat.connection.response.ConversationResponse;
import us.dalsano.chat.entity.ConversationItem;
import us.dalsano.chat.status.StatusController;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.ChatFragment;
import us.dalsano.chat.util.ConversationComparator;
import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatserver.pojos.message.Message;

/**
 * One tab of the message list: the user's conversations of its filter from the API server, newest
 * first; a row opens the chat. The page's right button starts choosing rows to delete and, pressed
 * again, deletes those chosen. When the server cannot answer, the last chats kept on the device show.
 */
public class MessageListFragment extends BaseFragment implements ResponseReceiver, OnItemClickListener,
        OnMarkDeleteListener {
    private static final String KEY_FILTER = "filter";
    private static final int LOADER_CONVERSATION = 1;
    private static final int LOADER_DELETE = 2;
    /**
     * The most conversations one load asks the server for.
     */
    private static final int TAKE = 100;

    /**
     * Owned here and read by the adapter by position, so every change must be followed by a notify
     * call.
     */
    private final List<ConversationItem> mConversations = new ArrayList<>();
    private final ConversationAdapter mAdapter = new ConversationAdapter();
    private TextView mTxtEmpty;
    private boolean mIsDeleteMode;
    /**
     * Only tells whether any row is marked: each mark adds one and each unmark takes one away.
     */
    private int mMarkedCount;

    public static MessageListFragment newInstance(FilterTypeMessage filter) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FILTER, filter);
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.message_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        mTxtEmpty = view.findViewById(R.id.message_list_empty);
    }

    @Override
    protected boolean isControlNavigation() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    public void refreshList() {
        // The broadcast receiver can call this while the fragment is not attached; loading is then
        // skipped.
        if (!isAdded()) {
            return;
        }
        FilterTypeMessage filter = (FilterTypeMessage) requireArguments().getSerializable(KEY_FILTER);
        // The filter is the tab's FilterTypeMessage, stored by newInstance.
        restartRequestServer(LOADER_CONVERSATION, new ConversationTypeRequest(
                UserPreferences.getInstance().getToken(), "", TAKE, "show_all", filter));
    }

    /**
     * The first press only enters delete mode; a press while already in delete mode deletes the
     * marked rows and leaves the mode.
     */
    public void rightClick(View view) {
        if (!mIsDeleteMode) {
            setDeleteMode(true);
            return;
        }
        // Collects the friend ids of rows whose checkbox is set; those ids are what the delete
        // request names.
        ArrayList<String> marked = new ArrayList<>();
        for (ConversationItem item : mConversations) {
            if (item.isCheckedDelete()) {
                marked.add(item.getFriendId());
            }
        }
        // Sends no request when nothing is marked, yet the mode still ends below.
        if (mMarkedCount > 0) {
            restartRequestServer(LOADER_DELETE, new DeleteConversationRequest(UserPreferences.getInstance().getToken(), marked));
        }
        // Runs after marked has been built, since setDeleteMode clears every row's mark.
        setDeleteMode(false);
    }

    public void hideActionDelete() {
        setDeleteMode(false);
    }

    /**
     * Clears the count and every row's mark whenever the mode changes, so no selection survives
     * from an earlier round.
     */
    private void setDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        mMarkedCount = 0;
        for (ConversationItem item : mConversations) {
            item.setCheckedDelete(false);
        }
        ((MessageListViewPager) requireParentFragment()).handleActionSelectDeleteMessage(isDeleteMode);
        // Rebinds all rows so each holder shows or hides its delete control from the new flag.
        mAdapter.notifyDataSetChanged();
    }

    /** The user opened the chat with appID: its messages are being read. */
    public void clearUnreadMessage(String appID) {
        for (ConversationItem item : mConversations) {
            // Zeroes every row with that friend id, then one full rebind shows it.
            if (item.getFriendId().equals(appID)) {
                item.setUnreadNum(0);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(ConversationItem item) {
        // In delete mode a tap does not open the chat; marking goes through onMarkDelete instead.
        if (mIsDeleteMode) {
            return;
        }
        clearUnreadMessage(item.getFriendId());
        // Clears the unread badge before opening, so it is already gone when the user comes back.
        addFragment(ChatFragment.newInstance(item.getFriendId(), item.getAvaId(), item.getName(), 0, false), true);
    }

    @Override
    public void onMarkDelete(boolean isMarked) {
        // For example, marking three rows and unmarking one leaves 2, enough to send the delete.
        mMarkedCount += isMarked ? 1 : -1;
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new ConversationResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The delete answer's code is not read; the tab simply reloads from the server.
        if (loader.getId() == LOADER_DELETE) {
            refreshList();
            return;
        }
        // A failed load falls back to the last chats kept on the device instead of showing
        // nothing.
        List<ConversationItem> list = response.getCode() == 0
                ? ((ConversationResponse) response).getConversationItem() : getLastChats();
        // Sorts in place, so the list from the response is reordered itself before being copied.
        Collections.sort(list, new ConversationComparator());
        // Clears and refills the same list object the adapter reads, rather than swapping the
        // reference.
        mConversations.clear();
        mConversations.addAll(list);
        mAdapter.notifyDataSetChanged();
        // The empty text shows only when the chosen list, server or device, has no rows.
        mTxtEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    /** The conversations as the device kept their last chats. */
    private List<ConversationItem> getLastChats() {
        // Builds each item through Gson from a JsonObject, so these property names must match
        // ConversationItem's serialized names. Fields not set here keep Gson's defaults.
        List<ConversationItem> list = new ArrayList<>();
        Gson gson = new Gson();
        // One row per map entry: the key is the friend id, and the value is the last message with
        // that user.
        for (Map.Entry<String, Message> chat : StatusController.getInstance(requireContext()).getLastChats().entrySet()) {
            Message message = chat.getValue();
            JsonObject item = new JsonObject();
            item.addProperty("frd_id", chat.getKey());
            item.addProperty("sent_time", ChatUtils.getSentTime(message));
            item.addProperty("msg_type", message.msgType.name());
            item.addProperty("last_msg", message.value);
            list.add(gson.fromJson(item, ConversationItem.class));
        }
        return list;
    }

    private class ConversationAdapter extends RecyclerView.Adapter<MessageListViewHolder> {

        @NonNull
        @Override
        public MessageListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MessageListViewHolder holder = new MessageListViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_list, parent, false));
            // Both callbacks go to this fragment, which owns the list and the delete state.
            holder.setOnItemClickListener(MessageListFragment.this);
            holder.setOnMarkDeleteListener(MessageListFragment.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MessageListViewHolder holder, int position) {
            // The delete control's visibility comes from the flag on every bind, which is why mode
            // changes rebind the whole list.
            holder.setShowDeleteButton(mIsDeleteMode);
            // Only the final position is flagged, so the holder can draw the last row differently.
            holder.setLastItem(position == mConversations.size() - 1);
            holder.bindView(mConversations.get(position));
        }

        @Override
        public int getItemCount() {
            return mConversations.size();
        }
    }
}
