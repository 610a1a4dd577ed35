// Stand-in API server, continued: the point packages on sale, purchases, the users' points, point
// pop-ups, the static pages (files in pages/), the pages a user has seen, a user's campaign (CM) code
// and the S3 access key.
// A purchase is credited only when Google Play reports its token paid: here the billing stand-in's
// PlayStore, which pays nothing unless a test asks it to.
package standin.api;

import static standin.api.ApiServer.str;

import com.android.billingclient.api.PlayStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PointsApi {
    // reply codes the app reads (ErrorString): 66 buying points failed, 99 purchase already performed
    public static final int BUY_POINT_ERROR = 66;
    public static final int PURCHASE_ALREADY_PERFORMED = 99;

    private static final Map<Integer, String> PAGES = Map.of(3, "terms-of-service.html", 4, "privacy-policy.html");

    private static class Transaction {
        final ApiServer.User user;
        final JsonObject pack;
        String purchaseToken;

        Transaction(ApiServer.User user, JsonObject pack) {
            this.user = user;
            this.pack = pack;
        }
    }

    /** The packages on sale, biggest first, as the app reads them. */
    public final JsonArray packages = new JsonArray();
    /** Point pop-ups: image_id, location (0 home, 1 buying points) and user_type they are for. */
    public final List<JsonObject> popups = new ArrayList<>();
    public final Map<String, Set<Integer>> accessedPages = new HashMap<>();
    public String awsAccessKey = "?key=" + UUID.randomUUID();

    private final Map<String, Transaction> transactions = new HashMap<>();

    PointsApi(ApiServer api) {
        int id = 1;
        for (int yen : new int[]{20000, 10000, 5000, 3000, 1000, 500}) {
            JsonObject pack = new JsonObject();
            pack.addProperty("pck_id", String.valueOf(id++));
            pack.addProperty("product_id", "onelivepay" + yen);
            pack.addProperty("point", yen);
            pack.addProperty("price", yen + ".00");
            pack.addProperty("is_time_limited_offer", false);
            packages.add(pack);
        }
        api.on("list_point_action_packet_ver_3", (req, me) -> packages(me));
        api.on("log_purchase", (req, me) -> logPurchase(str(req, "pck_id"), me));
        api.on("confirm_purchase", (req, me) -> confirm(str(req, "transaction_id"), str(req, "purchase_token"), me));
        api.on("get_point", (req, me) -> point(me));
        api.on("list_popup_point", (req, me) -> popups(req));
        api.onOpen("get_static_page", (req, me) -> page(req.get("page_type").getAsInt()));
        api.on("accessed_pages", (req, me) -> {
            accessedPages.computeIfAbsent(me.id, k -> new HashSet<>()).add(req.get("page").getAsInt());
            return null;
        });
        api.on("get_cm_code_by_user_id", (req, me) -> {
            JsonObject data = new JsonObject();
            JsonElement cmCode = api.user(str(req, "user_id")).profile.get("cm_code");
            if (cmCode != null) {
                data.add("cm_code", cmCode);
            }
            return data;
        });
        api.on("check_token", (req, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("token", me.token);
            return data;
        });
        api.on("get_amazon_key", (req, me) -> {
            JsonObject data = new JsonObject();
            data.addProperty("aws3_access_key", awsAccessKey);
            return data;
        });
    }

    private JsonElement packages(ApiServer.User me) {
        boolean bought = transactions.values().stream().anyMatch(t -> t.user == me && t.purchaseToken != null);
        JsonObject data = new JsonObject();
        data.add("packages", packages.deepCopy());
        data.addProperty("has_purchase", bought);
        data.addProperty("first_purchase", !bought);
        data.addProperty("text_for_biggest_points", "Most points for your money");
        data.addProperty("text_for_smaller_points", "Smaller packages");
        return data;
    }

    private JsonElement logPurchase(String packageId, ApiServer.User me) {
        for (JsonElement pack : packages) {
            if (pack.getAsJsonObject().get("pck_id").getAsString().equals(packageId)) {
                String transactionId = UUID.randomUUID().toString();
                transactions.put(transactionId, new Transaction(me, pack.getAsJsonObject()));
                JsonObject data = new JsonObject();
                data.addProperty("transaction_id", transactionId);
                return data;
            }
        }
        throw new ApiServer.Fail(ApiServer.BAD_DATA);
    }

    private JsonElement confirm(String transactionId, String purchaseToken, ApiServer.User me) {
        Transaction t = transactions.get(transactionId);
        if (t == null || t.user != me || purchaseToken == null) {
            throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
        if (t.purchaseToken != null || transactions.values().stream().anyMatch(o -> purchaseToken.equals(o.purchaseToken))) {
            throw new ApiServer.Fail(PURCHASE_ALREADY_PERFORMED);
        }
        if (!t.pack.get("product_id").getAsString().equals(PlayStore.paidProduct(purchaseToken))) {
            throw new ApiServer.Fail(BUY_POINT_ERROR);
        }
        t.purchaseToken = purchaseToken;
        me.addPoints(ApiServer.PointChange.BOUGHT, t.pack.get("point").getAsInt());
        return point(me);
    }

    private static JsonElement point(ApiServer.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("point", me.points);
        return data;
    }

    private JsonElement popups(JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonObject popup : popups) {
            if (popup.get("location").equals(req.get("location")) && popup.get("user_type").equals(req.get("user_type"))) {
                JsonObject item = new JsonObject();
                item.add("image_id", popup.get("image_id"));
                list.add(item);
            }
        }
        return list;
    }

    private static JsonElement page(int pageType) {
        String file = PAGES.get(pageType);
        if (file == null) {
            throw new ApiServer.Fail(ApiServer.BAD_DATA);
        }
        try (InputStream in = PointsApi.class.getResourceAsStream("pages/" + file)) {
            JsonObject data = new JsonObject();
            data.addProperty("content", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
