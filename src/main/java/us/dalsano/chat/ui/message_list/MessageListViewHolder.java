/*
 * Binds one conversation row of a message list. The holder looks up its child views once in the
 * constructor and, on each bindView call, fills them from a ConversationItem. The owner must call
 * setDuplicate, setShowDeleteButton and setLastItem before bindView, because bindView reads those
 * flags to set the visibility of the row, the delete checkbox and the divider. Row taps and
 * checkbox taps go to listeners set from outside, and both read the item stored by the latest
 * bindView. Avatar, name, sent time, preview text, unread badge and online dot are each filled by
 * their own private step.
 */
package us.dalsano.chat.ui.message_list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.ConversationItem;
import us.dalsano.chat.ui.customeview.BadgeTextView;
import us.dalsano.chat.ui.customeview.EmojiTextView;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class MessageListViewHolder extends RecyclerView.ViewHolder {
    /**
     * When set, bindView hides the root layout with GONE, though the remaining fill steps still
     * run.
     */
    private boolean isDuplicate = false;
    /**
     * Item from the most recent bindView; the click listeners read this field at tap time, so a
     * recycled holder reports its current item rather than the one it first showed.
     */
    private ConversationItem conversationItem;
    private ConstraintLayout relRoot;
    private ImageView imgAvatar;
    private BadgeTextView tvNotification;
    private TextView tvName;
    private EmojiTextView tvChatContent;
    private TextView tvDistanceTime;
    private CheckBox btnDelete;
    private View divider;
    private ImageView ivWarning;
    private View viewUserStatus;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnMarkDeleteListener onMarkDeleteListener;

    public void setOnMarkDeleteListener(OnMarkDeleteListener onMarkDeleteListener) {
        this.onMarkDeleteListener = onMarkDeleteListener;
    }

    public void setDuplicate(boolean isDuplicate) {
        this.isDuplicate = isDuplicate;
    }

    public MessageListViewHolder(View itemView) {
        super(itemView);
        relRoot = itemView.findViewById(R.id.rel_root);
        imgAvatar = itemView.findViewById(R.id.item_conversation_avatar);
        tvNotification = itemView.findViewById(R.id.item_conversation_badge);
        tvName = itemView.findViewById(R.id.item_conversation_name);
        tvChatContent = itemView.findViewById(R.id.item_conversation_message);
        tvDistanceTime = itemView.findViewById(R.id.item_conversation_time);
        btnDelete = itemView.findViewById(R.id.item_conversation_delete_selected);
        divider = itemView.findViewById(R.id.item_conversation_divider);
        ivWarning = itemView.findViewById(R.id.iv_warning);
        viewUserStatus = itemView.findViewById(R.id.view_user_status);
        // One listener serves the holder's whole lifetime and needs no rebinding;
        // onItemClickListener is dereferenced without a check, so it is expected to be set before
        // the row can be tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(conversationItem);
            }
        });
    }

    public void bindView(ConversationItem conversationItem) {
        relRoot.setVisibility(isDuplicate ? View.GONE : View.VISIBLE);
        this.conversationItem = conversationItem;
        setupDeleteButton();
        initUserOnlineStatus();
        fillChatContent();
        fillSentTime();
        fillSenderName();
        fillSenderAvatar();
        tvNotification.setTextNumber(conversationItem.getUnreadNum());
        divider.setVisibility(isLastItem ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Both flags are read inside bindView, so a change takes effect only on the next bind.
     */
    private boolean isShowDeleteButton;
    private boolean isLastItem;

    public void setShowDeleteButton(boolean isShowDeleteButton) {
        this.isShowDeleteButton = isShowDeleteButton;
    }

    public void setLastItem(boolean lastItem) {
        this.isLastItem = lastItem;
    }

    private void fillSenderAvatar() {
        // Rows whose application name is exactly System_Account get the app launcher icon instead
        // of a downloaded avatar; the null check keeps contentEquals from running on null.
        if (conversationItem.getApplicationName() != null && conversationItem.getApplicationName().contentEquals("System_Account")) {
            imgAvatar.setImageResource(R.mipmap.ic_launcher);
        } else if (!TextUtils.isEmpty(conversationItem.getAvaId())) {
            // An avatar id is turned into a URL through ImageRequest, using the stored session
            // token and the item's S3 URL, and then loaded into the image view; a null or empty id
            // falls through to the placeholder.
            final String token = UserPreferences.getInstance().getToken();
            ImageRequest request = new ImageRequest(token, conversationItem.getAvaId(), 1, conversationItem.getImgS3Url());
            ImageUtil.loadAvatarImage(request.toURL(), imgAvatar);
        } else {
            imgAvatar.setImageResource(R.drawable.no_image);
        }
    }

    private void fillSenderName() {
        // Null and empty names both fall back to the default user name string.
        if (TextUtils.isEmpty(conversationItem.getName())) {
            tvName.setText(R.string.notification_username_default);
        } else {
            tvName.setText(conversationItem.getName());
        }
    }

    private void fillSentTime() {

        try {
            Calendar now = Calendar.getInstance();
            // Sent time is stored in GMT; convert to the local time zone
            Utility.YYYYMMDDHHMMSSSSS.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = Utility.YYYYMMDDHHMMSSSSS.parse(conversationItem.getSentTime());
            // Date is an absolute instant, so placing it in a Calendar of the default zone yields
            // local fields; for example, a stored 12:00 GMT reads as 21:00 in a GMT+9 zone.
            Calendar sentTime = Calendar.getInstance(TimeZone.getDefault());
            sentTime.setTime(gmtDate);
            tvDistanceTime.setText(Utility.getDifference(itemView.getContext(), sentTime, now));
        } catch (Exception e) {
            e.printStackTrace();
            tvDistanceTime.setText("");
        }
    }

    private void fillChatContent() {
        Context context = itemView.getContext();
        // Preview text depends on the message type code; types not listed show the last message
        // itself as emoji-capable text.
        switch (conversationItem.getMessageType()) {
            case "CALLREQ":
                    // For a call request the last message holds the call kind: voip_video gives
                    // the video wording, and any other value gives the voice wording.
                    if (conversationItem.getLastMessage().equals("voip_video")) {
                        tvChatContent.setText(context.getString(R.string.message_video_call_request));
                    } else {
                        tvChatContent.setText(context.getString(R.string.message_voice_call_request));
                    }
                break;
            case "FILE":
                // The file type is derived from the last message content and mapped to a localized
                // description.
                String messageType = ChatUtils.getFileType(conversationItem.getLastMessage());
                tvChatContent.setEmojiText(ChatUtils.getMessageByFileType(messageType, context));
                break;
            case "STK":
                tvChatContent.setText(R.string.sticker);
                break;
            case "LCT":
                tvChatContent.setText(R.string.chat_item_share_a_location);
                break;
            case "WINK":
                String message = conversationItem.getLastMessage();

                // A null or empty wink message is replaced by a formatted string that takes the
                // conversation name as its argument.
                if (message == null || "".equals(message)) {
                    message = itemView.getContext().getString(R.string.message_wink_2, conversationItem.getName());
                }
                tvChatContent.setText(message);
                break;
            case "EVOICE":
            case "EVIDEO":
            case "SVOICE":
            case "SVIDEO":
                String callDataOrg = conversationItem.getLastMessage();
                // All four call-result types share one path: the last message is parsed into
                // CallInfo, whose voipType decides the wording.
                ChatUtils.CallInfo callInfo = ChatUtils.getCallInfo(callDataOrg);

                String callData;
                // The video and voice "call ended" results are shown with the "call ended" wording
                if (callInfo.voipType == ChatMessage.VoIPActionVideoEnd
                        || callInfo.voipType == ChatMessage.VoIPActionVoiceEnd) {
                    // The duration text becomes the format argument of the end string; other call
                    // results show the duration text alone.
                    callData = context.getString(R.string.voip_action_video_voice_end_new,
                            ChatUtils.getCallDuration(context, callInfo ));
                } else {
                    callData = ChatUtils.getCallDuration(context, callInfo);
                }

                tvChatContent.setText(callData);
                break;
            case "GIFT":
                tvChatContent.setText(context.getResources()
                        .getString(R.string.gift_message_display_send));
                break;
            default:
                tvChatContent.setEmojiText(conversationItem.getLastMessage());
                break;
        }
    }


    private void initUserOnlineStatus() {
        // The warning icon shows only for a failed message in a non-anonymous conversation;
        // anonymous items never show it.
        boolean isError = !this.conversationItem.getIsAnonymous() && this.conversationItem.isMsgError();
        // 2 = online, 1 = in a call; a new message always counts as online
        int onlineStatus = this.conversationItem.isNewMessage() ? 2 : this.conversationItem.getOnlineStatus();
        ivWarning.setVisibility(isError ? View.VISIBLE : View.GONE);
        // Any status other than 2 or 1, such as 0, hides the dot; for example, an item with status
        // 1 and isNewMessage true still gets the online shape, because the flag forces 2.
        if (onlineStatus == 2) {
            viewUserStatus.setVisibility(View.VISIBLE);
            viewUserStatus.setBackgroundResource(R.drawable.shape_user_status_online);
        } else if (onlineStatus == 1) {
            viewUserStatus.setVisibility(View.VISIBLE);
            viewUserStatus.setBackgroundResource(R.drawable.shape_user_status_in_call);
        } else {
            viewUserStatus.setVisibility(View.GONE);
        }
    }


    private void setupDeleteButton() {
        // Checkbox state is restored from the item on each bind, since a recycled checkbox may
        // still show the previous row's state.
        btnDelete.setChecked(conversationItem.isCheckedDelete());
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the new value before the item is flipped: an unchecked
                // item reports true, and then its flag becomes true.
                onMarkDeleteListener.onMarkDelete(!(conversationItem.isCheckedDelete()));
                conversationItem.setCheckedDelete(!(conversationItem.isCheckedDelete()));
            }
        });
        btnDelete.setVisibility(isShowDeleteButton ? View.VISIBLE : View.GONE);
    }
}
