/*
 * Translates received in-call text messages and records each outcome in a map, keyed by message
 * ID, that the caller owns. translateMessage marks the message as loading and sends its text, both
 * genders and the earlier chat messages through DialogTranslateFragment. The result is posted to
 * the main thread, stored as the translated text (or the original when the result is empty) and
 * reported to the listener. The context messages come from the last list given to setChatHistory.
 */
package us.dalsano.chat.call.incall_chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import us.dalsano.chat.call.DialogTranslateFragment;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.connection.request.TranslateRequestGenderEnum;
import us.dalsano.chat.util.ChatHistoryUtils;
import us.dalsano.chat.util.EmojiUtils;

/**
 * Helper class to handle translation requests for incall chat messages.
 * Manages the translation state of each message.
 */
public class InCallTranslationQueue {

    private final Handler mainHandler;
    /**
     * Written in place, never copied: (null, false) marks a message as loading and (text, true)
     * marks a finished translation.
     */
    private final Map<String, Pair<String, Boolean>> translatedMap;
    private final DialogTranslateFragment translateFragment;
    /**
     * A private copy of the list last passed in; it starts empty.
     */
    private List<ChatMessage> chatHistory;
    private OnTranslationCompleteListener translationCompleteListener;

    public interface OnTranslationCompleteListener {
        void onTranslationComplete(String messageId);
    }

    public InCallTranslationQueue(Map<String, Pair<String, Boolean>> translatedMap) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        // One translator instance is created here and reused for every message in this queue.
        this.translateFragment = new DialogTranslateFragment();
        this.translatedMap = translatedMap;
        this.chatHistory = new ArrayList<>();
    }

    public void setTranslationCompleteListener(OnTranslationCompleteListener listener) {
        this.translationCompleteListener = listener;
    }

    /**
     * Update chat history for finding previous messages during translation
     */
    public void setChatHistory(List<ChatMessage> chatHistory) {
        // Copies the list, so later changes to the caller's list are not seen until this method is
        // called again; null becomes an empty list.
        this.chatHistory = chatHistory != null ? new ArrayList<>(chatHistory) : new ArrayList<>();
    }

    /**
     * Translate a received message
     */
    public void translateMessage(ChatMessage chatMessage) {
        String messageId = chatMessage.getMessageId();
        
        // Set state to loading (no translated text, not translated yet)
        translatedMap.put(messageId, new Pair<>(null, false));
        
        // Request translation directly without delay
        requestTranslation(chatMessage);
    }

    private void requestTranslation(ChatMessage chatMessage) {
        int myGender = chatMessage.getMyGender();
        int friendGender = chatMessage.getFriendGender();

        // A gender code of 0 maps to MALE and any other value to FEMALE, for both sides.
        TranslateRequestGenderEnum myGenderEnum = (myGender == 0) ? TranslateRequestGenderEnum.MALE : TranslateRequestGenderEnum.FEMALE;
        TranslateRequestGenderEnum peerGenderEnum = (friendGender == 0) ? TranslateRequestGenderEnum.MALE : TranslateRequestGenderEnum.FEMALE;

        // Get filtered history up to current message
        List<ChatMessage> previousMessages = ChatHistoryUtils.getHistoryBeforeCurrentMessage(chatHistory, chatMessage);

        // The target language is read from the default locale on each request.
        translateFragment.translateText(
                chatMessage.getMessageId(),
                chatMessage.getMessageReceived(),
                Locale.getDefault().getLanguage(),
                myGenderEnum,
                peerGenderEnum,
                previousMessages,
                chatMessage.isOwn(),
                (id, translatedText) -> {
                    // Posting to the main looper runs the map write and the listener's row refresh
                    // on the UI thread, whatever thread delivers the result.
                    mainHandler.post(() -> onTranslationResult(id, translatedText, chatMessage));
                    return Unit.INSTANCE;
                }
        );
    }

    private void onTranslationResult(String messageId, String translatedText, ChatMessage chatMessage) {
        String displayText;
        // A null or empty result falls back to the original text but is still stored as
        // translated, so the row leaves the loading state.
        if (translatedText != null && !translatedText.isEmpty()) {
            displayText = EmojiUtils.convertCodeToEmoji(translatedText);
        } else {
            // Fallback to original if translation failed
            displayText = chatMessage.getMessageReceived();
        }
        
        // Store translated text and set to translated mode
        translatedMap.put(messageId, new Pair<>(displayText, true));
        
        // Notify adapter to refresh this message
        if (translationCompleteListener != null) {
            translationCompleteListener.onTranslationComplete(messageId);
        }
    }
}
