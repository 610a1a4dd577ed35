/*
 * Builds one ChatMessage per element of the reply's "data" array, keeping the array's order. Only
 * messages of the INCALL_EMOJI_TEXT type have their content decrypted by ChatUtils and then passed
 * through EmojiUtils.convertTag; other types keep their raw content.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.util.EmojiUtils;

/** A page of in-call chat messages; a text comes decrypted and escaped as the live ones are. */
public class InCallChatListResponse extends Response {
    /**
     * Null when the reply has no "data" array; otherwise a new list, which is empty for an empty
     * array.
     */
    private ArrayList<ChatMessage> listChatMessage;

    public InCallChatListResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return;
        }
        listChatMessage = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String type = item.optString("msg_type");
            String content = item.optString("content");
            // Decryption comes first, so convertTag works on the decrypted text.
            if (ChatMessage.INCALL_EMOJI_TEXT.equals(type)) {
                content = EmojiUtils.convertTag(ChatUtils.decryptMessageReceived(content));
            }
            // The second argument is always an empty string. The id, time stamp and type come
            // straight from the item, with "" for a missing string key and false for a missing
            // "is_own".
            ChatMessage message = new ChatMessage(item.optString("msg_id"), "", item.optBoolean("is_own"),
                    content, item.optString("time_stamp"), type);
            // Null when the item carries no "translated_text".
            message.setTranslatedText(item.optString("translated_text", null));
            listChatMessage.add(message);
        }
    }

    public ArrayList<ChatMessage> getListChatMessage() {
        return listChatMessage;
    }
}
