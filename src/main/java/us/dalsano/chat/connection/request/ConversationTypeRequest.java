package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.ui.message_list.FilterTypeMessage;

/** The user's conversations, newest first: take of them from timeStamp ("" the newest), of type ("show_all"), by filter. */
public class ConversationTypeRequest extends RequestParams {
    @SerializedName("time_stamp")
    private String timeStamp;
    @SerializedName("take")
    private int take;
    @SerializedName("type")
    private String type;
    @SerializedName("filter")
    private FilterTypeMessage filter;

    public ConversationTypeRequest(String token, String timeStamp, int take, String type, FilterTypeMessage filter) {
        api = "list_conversation";
        this.token = token;
        this.timeStamp = timeStamp;
        this.take = take;
        this.type = type;
        this.filter = filter;
    }
}
