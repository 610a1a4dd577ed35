/*
 * Shows the running chat between the user and the call peer in a bottom-anchored list while a call
 * is in progress. Messages are fetched from the server in pages of 24 through two loader IDs. One
 * loader fetches older history and the other fetches messages newer than the newest one shown, and
 * receiveResponse passes each result to the adapter. Live text, sticker, gift and typing messages
 * arrive as local broadcasts and are appended by type. Received text is decrypted and its emoji
 * tags converted, and when auto-translate is on it goes to an InCallTranslationQueue that writes
 * into the adapter's translation map. With auto-translate on, the list stays hidden until the
 * first history response arrives.
 */
package us.dalsano.chat.call.incall_chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.dalsano.chat.R;
import us.dalsano.chat.call.VideoCallFragment;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.chat.MessageClient;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.InCallChatHistoryRequest;
import us.dalsano.chat.connection.request.InCallNewChatRequest;
import us.dalsano.chat.connection.response.InCallChatListResponse;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.newcall.InVideoCallActivity;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.util.EmojiUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

import vn.com.zennorex.chatserver.pojos.message.Message;

public class InCallMessageListFragment extends BaseFragment implements ResponseReceiver, OnUpdateMessagesListener {

    /**
     * Action names for the local broadcasts handled here; each intent carries a MessageClient
     * under one shared extra key, and the action alone decides which handler runs.
     */
    public static final String ACTION_INCALL_MESSAGE_STICKER = "us.dalsano.chat.call.sticker";
    public static final String ACTION_INCALL_MESSAGE_GIFT = "global.live.chat.call.gift";
    public static final String ACTION_INCALL_MESSAGE_TEXT_EMOJI = "us.dalsano.chat.call.message";
    public static final String ACTION_INCALL_MESSAGE_TYPING = "us.dalsano.chat.call.typing";

    private static final String ARG_FIREND_CALL_INFO = "friend.info";
    private static final String ARG_AUTO_TRANSLATE_ENABLED = "auto.translate.enabled";

    /**
     * Set only from the fragment arguments in onViewCreated; its user ID goes into every history
     * and new-chat request.
     */
    private CallUserInfo friendCallInfo;
    /**
     * Language of the default locale at construction time; it is sent only with the first history
     * request when auto-translate is on.
     */
    String targetLanguageCode;

    /**
     * Read from UserPreferences in onViewCreated, not from the argument that newInstance stores,
     * and only when arguments exist.
     */
    private boolean autoTranslateEnabled;

    private RecyclerView rvListMessage;
    private InCallChatAdapter adapter;

    /**
     * Starts true and only history responses change it: an empty or null page sets it false, and
     * requestChatHistory then sends nothing more.
     */
    private boolean hasMoreChat;
    public static final int LOADER_NEW_CHAT = 101;
    public static final int LOADER_CHAT_HISTORY = 102;

    /**
     * Each flag is set by startRequest and cleared in receiveResponse for its own loader ID, so a
     * scroll or onStart cannot start a second request of the same kind while one is running.
     */
    private boolean isLoadingHistoryChat;
    private boolean isLoadingNewChat;
    /**
     * Becomes true on the first history response when auto-translate is on; until then the list is
     * kept hidden.
     */
    private boolean isFirstPageLoaded = false;
    /**
     * Page size passed to both the history request and the new-chat request.
     */
    private final int TAKE = 24;

    private BroadcastReceiver messageReceiver;

    /**
     * Bottom margin of the list container in dp; 104 is the default and is also the value
     * setHeightLayoutBottom uses for 0.
     */
    private int heightLayoutBottom = 104;

    /**
     * Notified on every touch-down on the message list.
     */
    private IOnTouchHideViewListener mIOnTouchHideViewListener;

    public void setOnTouchHideViewListener(IOnTouchHideViewListener mIOnTouchHideViewListener) {
        this.mIOnTouchHideViewListener = mIOnTouchHideViewListener;
    }

    private InCallTranslationQueue translationQueue;

    public InCallMessageListFragment() {
        hasMoreChat = true;
        targetLanguageCode = Locale.getDefault().getLanguage();
    }

    public static InCallMessageListFragment newInstance(CallUserInfo friendInfo) {
        // This overload stores true as the auto-translate argument.
        return newInstance(friendInfo, true); // Default auto translate enabled
    }

    public static InCallMessageListFragment newInstance(CallUserInfo friendInfo, boolean autoTranslateEnabled) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FIREND_CALL_INFO, friendInfo);
        args.putBoolean(ARG_AUTO_TRANSLATE_ENABLED, autoTranslateEnabled);
        InCallMessageListFragment fragment = new InCallMessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incall_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments friendCallInfo stays null, yet the adapter and both request builders
        // read it, so the fragment is built through newInstance.
        if (getArguments() != null) {
            friendCallInfo = getArguments().getParcelable(ARG_FIREND_CALL_INFO);
            autoTranslateEnabled = UserPreferences.getInstance().isAutoTranslateChatCall();
            Log.d("BaseFragment", "onCreate: " + friendCallInfo.getUserName());
            Log.d("BaseFragment", "onCreate: " + friendCallInfo.getCallerName());
        }
        rvListMessage = view.findViewById(R.id.rv_list_messages);
        // The adapter owns the message list and the translation map; the queue below receives that
        // same map, so its writes land where the adapter reads.
        adapter = new InCallChatAdapter(friendCallInfo, getChildFragmentManager());
        adapter.setUpdateMessagesListener(this);
        
        // Initialize the translation queue
        translationQueue = new InCallTranslationQueue(adapter.getTranslatedMap());
        // Sync chat history for previous message lookup
        translationQueue.setChatHistory(adapter.getMessages());
        // Listen for translation complete to refresh UI
        translationQueue.setTranslationCompleteListener(messageId -> {
            // A finished translation redraws only the row holding that message ID, found by a
            // linear scan; if the message is no longer in the list, nothing is redrawn.
            List<ChatMessage> messages = adapter.getMessages();
            for (int i = 0; i < messages.size(); i++) {
                if (messageId.equals(messages.get(i).getMessageId())) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverse layout, position 0 sits at the bottom and the highest positions at the top,
        // which is where older history appears.
        layoutManager.setReverseLayout(true);
        rvListMessage.setLayoutManager(layoutManager);
        rvListMessage.setAdapter(adapter);
        rvListMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the list is moving toward the top. A page is requested once
                // the last visible position is among the last four items; for example, with 24
                // items, positions 20 to 23 trigger it. requestChatHistory itself drops the call
                // while a page is loading or when none remain.
                int totalItems = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                //Only when we scroll up
                if (dy < 0 && lastVisibleItem > totalItems - 5) {
                    requestChatHistory();
                }
            }
        });
        registerMessageReceiver();
        // The stored height is in dp and is converted to pixels here; this is the only place in
        // the class that applies it.
        adjustMessageListPosition((int) Utility.convertDpToPixel(getHeightLayoutBottom()));
        // Only hide RecyclerView if auto-translate is enabled and this is first load
        if (autoTranslateEnabled && !isFirstPageLoaded) {
            // Hidden until receiveResponse handles the first history page, which is the one
            // requested with translation parameters.
            rvListMessage.setVisibility(View.GONE);
        }
        // The adapter is still empty at this point, so this is the request that can carry the
        // translation parameters.
        requestChatHistory();
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls; only
        // ACTION_DOWN notifies the hide-view listener.
        rvListMessage.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(BaseFragment.class.getSimpleName(), "onTouch");
                    if (mIOnTouchHideViewListener != null) {
                        mIOnTouchHideViewListener.onTouchHideView();
                    }
            }
            return false;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after the view exists, to pick up messages newer than those shown;
        // requestNewChat skips the call while a new-chat load is running.
        requestNewChat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onViewCreated.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void startRequest(int loaderID) {
        // Marks the matching loader as busy when its request begins; other IDs are ignored.
        switch (loaderID) {
            case LOADER_CHAT_HISTORY:
                isLoadingHistoryChat = true;
                break;
            case LOADER_NEW_CHAT:
                isLoadingNewChat = true;
                break;
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData responseData, int requestType) {
        // Both loaders produce the same list response type; any other ID yields null.
        if (loaderID == LOADER_NEW_CHAT || loaderID == LOADER_CHAT_HISTORY) {
            return new InCallChatListResponse(responseData);
        }
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (getActivity() == null) {
            return;
        }
        getLoaderManager().destroyLoader(loader.getId());
        if (response instanceof InCallChatListResponse) {
            // A non-zero code leaves the list unchanged, but the loading flag below is still
            // cleared.
            if (response.getCode() == 0) {
                InCallChatListResponse inCallChatListResponse = (InCallChatListResponse) response;
                ArrayList<ChatMessage> listChatMessages = inCallChatListResponse.getListChatMessage();
                // An empty or missing list ends history paging. Only a history response
                // updates this flag.
                if (loader.getId() == LOADER_CHAT_HISTORY) {
                    hasMoreChat = listChatMessages != null && listChatMessages.size() > 0;
                }
                // New-chat and history results both go through this one adapter call; merging and
                // ordering happen in the adapter.
                adapter.updateListMessages(inCallChatListResponse.getListChatMessage());
            }
            switch (loader.getId()) {
                case LOADER_NEW_CHAT:
                    isLoadingNewChat = false;
                    break;
                case LOADER_CHAT_HISTORY:
                    isLoadingHistoryChat = false;
                    // Show RecyclerView after first page is loaded (only if auto-translate is enabled)
                    if (!isFirstPageLoaded && autoTranslateEnabled) {
                        // Runs once: the first history response reveals the list hidden in
                        // onViewCreated, whether or not its code was 0.
                        isFirstPageLoaded = true;
                        rvListMessage.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    /**
     * Callback from the adapter, registered in onViewCreated, after it changes its message list.
     */
    @Override
    public void onListMessageUpdated() {
        // Clear RecyclerView view pool to force rebuild of view holders
        rvListMessage.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    public InCallChatAdapter getAdapter() {
        return adapter;
    }

    /**
     * Registers with LocalBroadcastManager only, so broadcasts sent through that manager inside
     * the app are the only ones these handlers see. The receiver is kept in a field so that
     * onDestroy can unregister it.
     */
    private void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INCALL_MESSAGE_GIFT);
        intentFilter.addAction(ACTION_INCALL_MESSAGE_STICKER);
        intentFilter.addAction(ACTION_INCALL_MESSAGE_TEXT_EMOJI);
        intentFilter.addAction(ACTION_INCALL_MESSAGE_TYPING);

        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Every action uses this same extra key; each handler reads getMessage() from it.
                MessageClient data = (MessageClient) intent.getSerializableExtra("us.dalsano.chat.chat.data");

                if (ACTION_INCALL_MESSAGE_GIFT.equals(intent.getAction())) {
                    handleGiftMessage(data);

                } else if (ACTION_INCALL_MESSAGE_STICKER.equals(intent.getAction())) {
                    handleStickerMessage(data);


                } else if (ACTION_INCALL_MESSAGE_TEXT_EMOJI.equals(intent.getAction())) {
                    handleTextEmojiMessage(data);


                } else if (ACTION_INCALL_MESSAGE_TYPING.equals(intent.getAction())) {
                    handleTypingMessage(data);
                }
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, intentFilter);
    }


    private void handleTextEmojiMessage(MessageClient messageClient) {
        Message message = messageClient.getMessage();
        // Built from the message's id, sender and raw value and stamped with the current GMT time;
        // the raw value is then decrypted and its emoji tags converted before display.
        ChatMessage chatMessage = new ChatMessage(message.id, message.from, false, message.value, Utility.getTimeInGMT(), "CALL_CHAT_TEXT");
        String decryptContent = ChatUtils.decryptMessageReceived(chatMessage.getContent());
        decryptContent = EmojiUtils.convertTag(decryptContent);
        chatMessage.setContent(decryptContent);
        adapter.appendMessage(chatMessage, true);
        
        // Queue message for translation (if auto-translate enabled)
        if (autoTranslateEnabled) {
            // Refreshed after the append so that the queue's copy includes the new message; the
            // queue looks up earlier messages in it as translation context.
            translationQueue.setChatHistory(adapter.getMessages()); // Sync chat history for previous message lookup
            translationQueue.translateMessage(chatMessage);
        }
    }


    private void handleGiftMessage(MessageClient messageClient) {
        Message message = messageClient.getMessage();
        // The gift value is split on '|', and only the part before the first '|' goes to the
        // animation; a value without '|' is passed whole.
        ChatMessage chatMessage = new ChatMessage(message.id, message.from, false, message.value, Utility.getTimeInGMT(), "CALL_CHAT_GIFT");
        adapter.appendMessage(chatMessage, false);

        // Both hosts are checked independently, so the animation plays in whichever of them hosts
        // this fragment.
        if (getParentFragment() instanceof VideoCallFragment) {
            ((VideoCallFragment) getParentFragment()).showGiftAnimation(message.value.split("\\|")[0], 0);
        }
        if (getActivity() instanceof InVideoCallActivity) {
            ((InVideoCallActivity) getActivity()).showGiftAnimation(message.value.split("\\|")[0], 0);
        }

    }

    private void handleTypingMessage(MessageClient messageClient) {
        Message message = messageClient.getMessage();
        // A value equal to "wt", ignoring case, appends a typing entry; any other value passes
        // null to the adapter.
        if (message.value.equalsIgnoreCase("wt")) {
            ChatMessage chatMessage = new ChatMessage(message.id, message.from, false, message.value, Utility.getTimeInGMT(), "CALL_CHAT_TYPING ");
            adapter.appendMessage(chatMessage, true);
        } else {
            //Stop typing
            adapter.appendMessage(null, true);
        }
    }

    private void handleStickerMessage(MessageClient messageClient) {
        Message message = messageClient.getMessage();
        ChatMessage chatMessage = new ChatMessage(message.id, message.from, false, message.value, Utility.getTimeInGMT(), "CALL_CHAT_STICKER");
        adapter.appendMessage(chatMessage, false);
    }

    /**
     * Does nothing before the view exists. A negative margin is clamped to 0, and only
     * RelativeLayout or FrameLayout params receive it; for other layouts the params are set back
     * unchanged.
     */
    public void adjustMessageListPosition(int bottomMargin) {
        if (getView() == null) return;
        
        View containerChatList = getView().findViewById(R.id.container_list_chat);
        ViewGroup.LayoutParams params = containerChatList.getLayoutParams();
        if(bottomMargin < 0) bottomMargin = 0;
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).bottomMargin = bottomMargin;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).bottomMargin = bottomMargin;
        }
        // Reassigning the params makes the container request a new layout, so the new margin takes
        // effect.
        containerChatList.setLayoutParams(params);
    }


    /**
     * Scrolls to position 0, the bottom of the reversed list, then appends the user's own message
     * and asks whichever host is present to show the chat list.
     */
    public void appendOwnMessage(ChatMessage chatMessage) {
        rvListMessage.scrollToPosition(0);
        adapter.appendMessage(chatMessage, false);
        //Show chat list
        if (getParentFragment() instanceof VideoCallFragment) {
            ((VideoCallFragment) getParentFragment()).showChatList();
        }
        if (getActivity() instanceof InVideoCallActivity) {
            ((InVideoCallActivity) getActivity()).showChatList();
        }
    }

    private void requestChatHistory() {
        if (!isLoadingHistoryChat && hasMoreChat) {
            // Older pages are anchored at the oldest shown message's timestamp; an empty list
            // sends an empty timestamp.
            String timestamp = adapter.getItemCount() != 0 ? adapter.getOldestMessage().getTimeStamp() : "";
            InCallChatHistoryRequest inCallChatHistoryRequest;
            
            // Only the very first page, requested while the adapter is empty, asks for translation
            // into targetLanguageCode; later pages, and every page with auto-translate off, use
            // the plain request.
            if (adapter.getItemCount() == 0 && autoTranslateEnabled) {
                // First page with auto-translate enabled - request translation into targetLanguageCode
                inCallChatHistoryRequest = new InCallChatHistoryRequest(friendCallInfo.getUserId(), TAKE, timestamp, true, targetLanguageCode);
            } else {
                // Subsequent pages OR auto-translate disabled - no need for translation params
                inCallChatHistoryRequest = new InCallChatHistoryRequest(friendCallInfo.getUserId(), TAKE, timestamp);
            }
            
            // The history loader ID makes receiveResponse treat the result as history, including
            // the hasMoreChat update.
            restartRequestServer(LOADER_CHAT_HISTORY, inCallChatHistoryRequest);
        }
    }


    private void requestNewChat() {
        if (isLoadingNewChat) {
            return;
        }
        // Anchored at the newest shown message's timestamp; unlike history, this request is never
        // blocked by hasMoreChat.
        String timestamp = adapter.getItemCount() > 0 ? adapter.getNewestMessage().getTimeStamp() : "";
        InCallNewChatRequest newChatRequest = new InCallNewChatRequest(friendCallInfo.getUserId(), TAKE, timestamp);
        restartRequestServer(LOADER_NEW_CHAT, newChatRequest);
    }


    public int getHeightLayoutBottom() {
        return heightLayoutBottom;
    }

    public void setHeightLayoutBottom(int heightLayoutBottom) {
        // 0 restores the 104 dp default. Within this class the value is applied only in
        // onViewCreated, so a later change needs adjustMessageListPosition to show.
        if (heightLayoutBottom == 0) {
            this.heightLayoutBottom = 104;
        } else {
            this.heightLayoutBottom = heightLayoutBottom;
        }
    }
}
