// Stand-in API server, continued: each user's ready-made messages, listed and added to.
package standin.api;

import static standin.api.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class TemplateApi {
    private final Map<String, JsonArray> templates = new HashMap<>();

    TemplateApi(ApiServer api) {
        api.on("list_template", (req, me) -> templates(me));
        api.on("add_template", (req, me) -> {
            JsonObject template = new JsonObject();
            template.addProperty("content", str(req, "content"));
            templates(me).add(template);
            return templates(me);
        });
    }

    private JsonArray templates(ApiServer.User me) {
        return templates.computeIfAbsent(me.id, k -> new JsonArray());
    }
}
