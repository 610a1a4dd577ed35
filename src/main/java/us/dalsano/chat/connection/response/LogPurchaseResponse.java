/*
 * Reads the reply's code and the "transaction_id" string from its "data" object.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The server's transaction id of a purchase just opened. */
public class LogPurchaseResponse extends Response {
    private String transactionId;

    public LogPurchaseResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject body = json.optJSONObject("data");
        if (body != null) {
            // A missing key, or a reply without "data", leaves the id null rather than empty, so a
            // null here means the server sent no id.
            transactionId = body.optString("transaction_id", null);
        }
    }

    public String getTransactionId() {
        return transactionId;
    }
}
