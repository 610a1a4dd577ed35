// Stand-in API server, continued: the gifts users can give each other, each with its price, which
// a gift sent through the chat server costs its sender.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

final class GiftApi {
    private final JsonArray gifts = new JsonArray();
    private final ApiServer api;

    GiftApi(ApiServer api) {
        this.api = api;
        add("rose", "Rose", 10);
        add("bear", "Teddy bear", 30);
        add("ring", "Ring", 100);
        api.on("get_all_gift", (req, me) -> gifts);
    }

    private void add(String id, String name, int price) {
        JsonObject gift = new JsonObject();
        gift.addProperty("id", id);
        gift.addProperty("name", name);
        gift.addProperty("price", price);
        gifts.add(gift);
    }

    /** A chat or in-call gift (its value: the gift's id, then "|") takes the gift's price from its sender. */
    void charge(Message message) {
        if (message.msgType != MessageType.GIFT && message.msgType != MessageType.CALL_CHAT_GIFT) {
            return;
        }
        String id = message.value.split("\\|")[0];
        for (JsonElement gift : gifts) {
            if (id.equals(str(gift.getAsJsonObject(), "id"))) {
                api.user(message.from).addPoints(ApiServer.PointChange.SPENT, -gift.getAsJsonObject().get("price").getAsInt());
            }
        }
    }
}
