/*
 * Reads whether a picture is unlocked and its price from the "data" object, along with the reply
 * code.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** Whether the picture is unlocked for the user (1) or not (0), and the points it costs. */
public class CheckUnlockResponse extends Response {
    /**
     * Kept as the int the server sends, not turned into a boolean.
     */
    private int isUnlock;
    private int price;

    public CheckUnlockResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        // Without a data object, or with either key missing, the value stays 0, which reads as
        // locked at price 0.
        if (body != null) {
            isUnlock = body.optInt("is_unlock");
            price = body.optInt("price");
        }
    }

    public int getIsUnlock() {
        return isUnlock;
    }

    public int getPrice() {
        return price;
    }
}
