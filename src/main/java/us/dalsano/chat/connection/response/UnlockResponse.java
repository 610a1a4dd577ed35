/*
 * Reads the reply to an unlock request. parseData stores the "code", then the "price" and "point"
 * numbers of the "data" object, and the two getters return them.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to unlocking a picture: its price and the user's points (code 70: too few). */
public class UnlockResponse extends Response {
    private int price;
    private int point;

    public UnlockResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        // With no "data" object both values stay 0, and a key missing inside "data" also gives 0.
        if (body != null) {
            price = body.optInt("price");
            point = body.optInt("point");
        }
    }

    public int getPrice() {
        return price;
    }

    public int getPoint() {
        return point;
    }
}
