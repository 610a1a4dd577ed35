// Stand-in API server, continued: the gifts users can give each other, each with its price.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class GiftApi {
    private final JsonArray gifts = new JsonArray();

    GiftApi(ApiServer api) {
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
}
