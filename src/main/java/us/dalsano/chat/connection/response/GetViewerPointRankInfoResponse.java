/*
 * Reads the reply's code and maps its "data" object onto a RankingInfo with Gson, working from the
 * object's JSON text.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.entity.RankingInfo;

/** The viewer's rank and points; null when the reply holds none. */
public class GetViewerPointRankInfoResponse extends Response {
    private RankingInfo data;

    public GetViewerPointRankInfoResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // The this. prefix is needed because the parameter named data hides the field. Gson
            // ignores keys that have no matching RankingInfo field.
            this.data = new Gson().fromJson(body.toString(), RankingInfo.class);
        }
    }

    public RankingInfo getData() {
        return data;
    }
}
