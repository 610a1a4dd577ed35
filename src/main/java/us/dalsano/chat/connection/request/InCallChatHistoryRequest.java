package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A page of the in-call chat with a user: take messages older than timeStamp ("" for the newest),
 * translated into the target language when asked.
 */
public class InCallChatHistoryRequest extends RequestParams {
    @SerializedName("frd_id")
    private String friendId;
    @SerializedName("take")
    private int take;
    @SerializedName("time_stamp")
    private String timeStamp;
    @SerializedName("translate")
    private boolean translate;
    @SerializedName("target_language_code")
    private String targetLanguageCode;

    public InCallChatHistoryRequest(String friendId, int take, String timeStamp) {
        // No translation: translate is false and there is no target language.
        this(friendId, take, timeStamp, false, null);
    }

    /**
     * timeStamp and targetLanguageCode are both Strings, so swapped arguments still compile.
     */
    public InCallChatHistoryRequest(String friendId, int take, String timeStamp, boolean translate, String targetLanguageCode) {
        api = "get_call_chat_history";
        // Read at construction; a request built before the token changes still sends the old one.
        token = UserPreferences.getInstance().getToken();
        this.friendId = friendId;
        this.take = take;
        this.timeStamp = timeStamp;
        this.translate = translate;
        this.targetLanguageCode = targetLanguageCode;
    }
}
