/*
 * Reads the conversation list with the strict JSON getters, so a missing code, or a "data" key
 * that is not an array, throws and sets code 104.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.ConversationItem;

/** The user's conversations: "data" is an array of ConversationItem; empty when there is none. */
public class ConversationResponse extends Response {
    private List<ConversationItem> conversationItem;

    public ConversationResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        // Starts empty, so the getter returns an empty list when "data" is absent or parsing
        // fails.
        conversationItem = new ArrayList<>();
        try {
            JSONObject json = data.getJSONObject();
            setCode(json.getInt("code"));
            if (json.has("data")) {
                conversationItem = new Gson().fromJson(json.getJSONArray("data").toString(),
                        new TypeToken<List<ConversationItem>>() { }.getType());
            }
        } catch (JSONException e) {
            // Replaces any code read before the failure, so a reply with a valid code but a bad
            // "data" still ends as 104.
            setCode(104);
        }
    }

    public List<ConversationItem> getConversationItem() {
        return conversationItem;
    }
}
