package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** The last take messages of the conversation with a user (HistoryResponse). */
public class ChatHistoryRequest extends RequestParams {
    @SerializedName("frd_id")
    private String friendId;
    @SerializedName("take")
    private int take;

    /**
     * No skip or time stamp is sent, so older pages cannot be reached through this request.
     */
    public ChatHistoryRequest(String token, String friendId, int take) {
        api = "get_chat_history";
        this.token = token;
        this.friendId = friendId;
        this.take = take;
    }
}
