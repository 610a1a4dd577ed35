package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Removes the conversations with these users from the user's list, up to now. */
public class DeleteConversationRequest extends RequestParams {
    @SerializedName("frd_ids")
    private ArrayList<String> friendIds;

    public DeleteConversationRequest(String token, ArrayList<String> friendIds) {
        api = "delete_conversation";
        this.token = token;
        // The list is kept, not copied, so changes to it before sending show in the JSON.
        this.friendIds = friendIds;
    }
}
