/*
 * Shows the gifts as a horizontal strip and turns a tap into a sent gift. newInstance hands the
 * list and the friend's call info to the fragment. Each row shows the gift's image and price, and
 * a click runs sendGift. sendGift checks the user's points, adds the gift row to the target
 * message list fragment and passes the message to ChatManager. resetList swaps in a new list.
 */
package us.dalsano.chat.call.incall_gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.call.incall_chat.InCallMessageListFragment;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.entity.Gift;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * The gifts the caller can send during a call. A tap sends the gift to the other user as an
 * in-call gift message, shown in the target message list; the server charges its points.
 */
public class InCallGiftFragment extends Fragment {

    private static final String ARG_FRIEND_CALL_INFO = "friend.info";
    private static final int IMAGE_KIND_GIFT = 9;

    /**
     * Held only in this field, not in the arguments; getItemCount treats null as an empty list.
     */
    private List<Gift> gifts;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_incall_gift, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Gift gift = gifts.get(position);
            ImageView image = holder.itemView.findViewById(R.id.img_gift);
            Glide.with(image).load(new ImageRequest(UserPreferences.getInstance().getToken(), gift.getId(), IMAGE_KIND_GIFT).toURL()).into(image);
            ((TextView) holder.itemView.findViewById(R.id.tv_gift_point)).setText(
                    holder.itemView.getContext().getString(R.string.incall_gift_point, gift.getPrice()));
            // The listener captures this row's gift; rebinding a recycled row replaces it.
            holder.itemView.setOnClickListener(v -> sendGift(gift));
        }

        @Override
        public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }
    };

    public static InCallGiftFragment newInstance(List<Gift> gifts, CallUserInfo friendInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FRIEND_CALL_INFO, friendInfo);
        InCallGiftFragment fragment = new InCallGiftFragment();
        fragment.setArguments(args);
        // Set directly, since the list is not put into the Bundle.
        fragment.gifts = gifts;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        return list;
    }

    public void resetList(List<Gift> gifts) {
        this.gifts = gifts;
        // Rebinds every row, since the whole list may differ.
        adapter.notifyDataSetChanged();
    }

    private void sendGift(Gift gift) {
        int points = UserPreferences.getInstance().getNumberPoint();
        // The activity must implement IShowDialog, or this cast throws ClassCastException.
        ChatManager.IShowDialog showDialog = (ChatManager.IShowDialog) requireActivity();
        // Equal points are enough: 100 points buys a 100-point gift, while 99 points shows the
        // dialog with 99 and sends nothing.
        if (points < gift.getPrice()) {
            showDialog.showNotEnoughPoint(points);
            return;
        }
        CallUserInfo friendInfo = requireArguments().getParcelable(ARG_FRIEND_CALL_INFO);
        String senderId = UserPreferences.getInstance().getUserId();
        String receiverId = friendInfo.getUserId();
        Date date = Utility.getDateTimeInGMT();
        // This GMT time stamps the message and, joined with the two user ids as
        // sender&receiver&time, forms its id.
        String createTime = Utility.getTimeStamp(date);
        // the same content as a chat gift: the gift id, then the fixed suffix
        String content = gift.getId() + "| | ";
        // Builds the row that the target message list shows at once. ChatManager's own points
        // check runs only afterwards, in sendInCallChatMessage.
        ChatMessage chatMessage = new ChatMessage(senderId + "&" + receiverId + "&" + createTime, senderId, true,
                content, createTime, ChatMessage.INCALL_GIFT);
        ((InCallMessageListFragment) getTargetFragment()).appendOwnMessage(chatMessage);
        ChatManager chatManager = ChatManager.getInstance(requireContext());
        // Sends the result of that check in sendInCallChatMessage to the same dialog handler.
        chatManager.setShowDialog(showDialog);
        chatManager.sendInCallChatMessage(new Message(date, senderId, receiverId, MessageType.CALL_CHAT_GIFT, content));
    }
}
