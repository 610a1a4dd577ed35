/*
 * Keeps the reply's "data" object as it came and reads each count from it on demand, with one
 * getter per key.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The counts of the footprint and favourite tabs: totals and the ones not seen yet. */
public class GetNumberResponse extends Response {
    /**
     * After parseData this is never null: a missing "data" object is replaced by an empty one, so
     * every getter then returns 0 rather than failing.
     */
    private transient JSONObject counts;

    public GetNumberResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        counts = json.optJSONObject("data");
        if (counts == null) {
            counts = new JSONObject();
        }
    }

    /**
     * Each getter goes through optInt, so a key the server left out reads as 0, the same as a real
     * count of zero.
     */
    public int getNew_checkout_num() {
        return counts.optInt("new_checkout_num");
    }

    public int getMy_footprint_num() {
        return counts.optInt("my_footprint_num");
    }

    public int getNew_fvt_num() {
        return counts.optInt("new_fvt_num");
    }

    public int getFvt_num() {
        return counts.optInt("fvt_num");
    }

    public int getCheckout_num() {
        return counts.optInt("checkout_num");
    }

    public int getNew_like_num() {
        return counts.optInt("new_like_num");
    }

    public int getUnlock_backstage_num() {
        return counts.optInt("unlock_backstage_num");
    }

    public int getFav_num() {
        return counts.optInt("fav_num");
    }
}
