/*
 * Binds one received text message in the in-call chat and lets the user switch it between its
 * original and translated text. What is shown depends on the message's entry in a map passed in by
 * the holder's creator. No entry, or (text, false), shows the original; (null, false) shows a
 * loading state; (text, true) shows the translation; and (null, true) makes bindView start a
 * translation. A tap on the translate button either flips an existing translation or requests one
 * through DialogTranslateFragment, using the messages from setChatHistory as context. The result
 * is written to the map, and the row is redrawn only if the holder still shows the same message.
 */
package us.dalsano.chat.call.incall_chat;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import us.dalsano.chat.R;
import us.dalsano.chat.call.DialogTranslateFragment;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.connection.request.TranslateRequestGenderEnum;
import us.dalsano.chat.ui.customeview.EmojiTextView;
import us.dalsano.chat.util.ChatHistoryUtils;
import us.dalsano.chat.util.EmojiUtils;

public class MessageEmojiTextHolderReceiver extends RecyclerView.ViewHolder {
    private EmojiTextView tvMessage;
    private ImageView btnTranslate;

    Map<String, Pair<String, Boolean>> translatedMap;

    private DialogTranslateFragment dialogTranslateFragment;

    private RecyclerView.Adapter adapter;
    private ChatMessage chatMessage;
    private Context context;

    private List<ChatMessage> chatHistory;
    FragmentManager childFragmentManager;

    public MessageEmojiTextHolderReceiver(View itemView, FragmentManager childFragmentManager,
                                          Map<String, Pair<String, Boolean>> translatedMap) {
        super(itemView);
        dialogTranslateFragment = new DialogTranslateFragment();
        chatHistory = new ArrayList<>();
        tvMessage = itemView.findViewById(R.id.tv_message);
        btnTranslate = itemView.findViewById(R.id.btn_translate);

        // The widest a bubble may be is the screen width minus the send-button height and three
        // small spaces; for example, 1080 px with a 96 px button and 8 px spaces gives 1080 - 96 -
        // 8 - 16 = 960 px.
        int maxWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels -
                itemView.getContext().getResources().getDimensionPixelSize(R.dimen.button_send_height) -
                itemView.getContext().getResources().getDimensionPixelSize(R.dimen.space_small) -
                itemView.getContext().getResources().getDimensionPixelSize(R.dimen.space_small) * 2;

        this.tvMessage.setMaxWidth(maxWidth);
        this.childFragmentManager = childFragmentManager;
        this.context = itemView.getContext();
        this.translatedMap = translatedMap;

    }

    public void setChatHistory(List<ChatMessage> chatHistory) {
        // Keeps the caller's list itself, not a copy, so later changes to that list are visible
        // here; null becomes an empty list.
        this.chatHistory = chatHistory != null ? chatHistory : new ArrayList<>();
    }

    public void bindView(ChatMessage chatMessage) {
        // Must be stored before setMessageContent, which looks up the map entry by this message's
        // ID.
        this.chatMessage = chatMessage;
        setMessageContent(chatMessage.getMessageReceived());
        // Add click listener for translation toggle
        btnTranslate.setOnClickListener(v -> {
            onTranslateClick(chatMessage);
        });
        
        // Check if this message needs translation (auto-translate mode)
        Pair<String, Boolean> savedState = translatedMap.get(chatMessage.getMessageId());
        // onTranslateClick lets this state pass both of its early returns, so a request is sent
        // and the entry becomes (null, false).
        if (savedState != null && savedState.first == null && savedState.second) {
            // Marked as translated but no translated text yet, start translation
            onTranslateClick(chatMessage);
        }
    }

    private void onTranslateClick(ChatMessage chatMessage) {
        if (context == null || chatMessage == null) return;
        
        String messageId = chatMessage.getMessageId();
        Pair<String, Boolean> savedState = translatedMap.get(messageId);
        
        // With text already stored, a tap only flips the flag and redraws, and no request is sent;
        // for example, (text, true) becomes (text, false) and the original is shown.
        if (savedState == null || savedState.first != null) {
            // Toggle translation if translated text already exists
            if (savedState != null && savedState.first != null) {
                // Toggle between translated and original
                translatedMap.put(messageId, new Pair<>(savedState.first, !savedState.second));
                setMessageContent(chatMessage.getMessageReceived());
                return;
            }
        }
        
        // Don't translate again while already loading
        if (savedState != null && savedState.first == null && !savedState.second) {
            return;
        }
        
        // Start translation - set loading state (translatedText = null, isTranslated = false)
        translatedMap.put(messageId, new Pair<>(null, false));
        // Writing (null, false) before the request means a second tap, or a rebind, sees the
        // loading state instead of sending another request; reaching this point requires a missing
        // entry or (null, true).
        showLoadingIcon();
        
        // A gender code of 0 maps to MALE and any other value to FEMALE.
        TranslateRequestGenderEnum userGender = chatMessage.getMyGender() == 0 ? TranslateRequestGenderEnum.MALE : TranslateRequestGenderEnum.FEMALE;
        TranslateRequestGenderEnum peerGender = chatMessage.getFriendGender() == 0 ? TranslateRequestGenderEnum.MALE : TranslateRequestGenderEnum.FEMALE;

        // Get filtered history up to current message
        List<ChatMessage> previousMessages = ChatHistoryUtils.getHistoryBeforeCurrentMessage(chatHistory, chatMessage);

        dialogTranslateFragment.translateText(
                chatMessage.getMessageId(),
                chatMessage.getMessageReceived(),
                Locale.getDefault().getLanguage(),
                userGender,
                peerGender,
                previousMessages,
                chatMessage.isOwn(),
                (id, translatedText) -> {
                    // Store translated text and set to translated mode
                    String displayText = (translatedText != null && !translatedText.isEmpty())
                            ? EmojiUtils.convertCodeToEmoji(translatedText)
                            : chatMessage.getMessageReceived();
                    // A null or empty result is stored as the original text marked translated,
                    // which ends the loading state.
                    translatedMap.put(messageId, new Pair<>(displayText, true));
                    
                    // If still showing this message, update UI
                    if (this.chatMessage != null && messageId.equals(this.chatMessage.getMessageId())) {
                        setMessageContent(this.chatMessage.getMessageReceived());
                    }
                    return Unit.INSTANCE;
                }
        );
    }

    private void setMessageContent(String originalMessage) {
        // Relies on bindView having set chatMessage; the argument is displayed only in the
        // original state.
        Pair<String, Boolean> savedState = translatedMap.get(chatMessage.getMessageId());
        
        if (savedState != null && savedState.first == null && !savedState.second) {
            // Loading state
            tvMessage.setEmojiText("", true);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setTextColor(context.getResources().getColor(R.color.white, context.getTheme()));
            tvMessage.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_item_in_call_message));
            btnTranslate.setVisibility(View.VISIBLE);
            // The text is cleared, and the button is shrunk to 0.7 and shows the loading icon
            // until the result arrives.
            showLoadingIcon();
            return;
        }
        
        tvMessage.setVisibility(View.VISIBLE);
        btnTranslate.setVisibility(View.VISIBLE);
        
        String translatedText = savedState != null ? savedState.first : null;
        // An entry of (text, false), left by a toggle, falls to the original branch below while
        // keeping the stored translation for the next tap.
        boolean isTranslated = savedState != null && savedState.second;
        
        if (translatedText != null && isTranslated) {
            // Translated state
            tvMessage.setTextColor(context.getResources().getColor(R.color.color_text_translated_incall, context.getTheme()));
            tvMessage.setEmojiText(translatedText, true);
            Glide.with(context).load(R.drawable.ic_translate_incall_on).into(btnTranslate);
            // Restores full size after the loading icon shrank the button.
            btnTranslate.setScaleX(1f);
            btnTranslate.setScaleY(1f);
            tvMessage.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_item_translated_in_call_message));
        } else {
            // Original state
            tvMessage.setTextColor(context.getResources().getColor(R.color.white, context.getTheme()));
            tvMessage.setEmojiText(originalMessage, true);
            Glide.with(context).load(R.drawable.ic_translate_incall_off).into(btnTranslate);
            tvMessage.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_item_in_call_message));
        }
    }

    private void showLoadingIcon() {
        btnTranslate.setScaleX(0.7f);
        btnTranslate.setScaleY(0.7f);
        Glide.with(context).load(R.drawable.ic_translate_loading).into(btnTranslate);
    }
}
