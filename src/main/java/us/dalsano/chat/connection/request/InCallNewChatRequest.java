package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/** The in-call chat messages with a user newer than timeStamp ("" for the newest take). */
public class InCallNewChatRequest extends RequestParams {
    @SerializedName("frd_id")
    private String friendId;
    @SerializedName("take")
    private int take;
    @SerializedName("time_stamp")
    private String timeStamp;

    /**
     * Same fields as InCallChatHistoryRequest's short form; only the api name differs, so newer
     * versus older comes from it alone.
     */
    public InCallNewChatRequest(String friendId, int take, String timeStamp) {
        api = "get_new_call_chat";
        token = UserPreferences.getInstance().getToken();
        this.friendId = friendId;
        this.take = take;
        this.timeStamp = timeStamp;
    }
}
