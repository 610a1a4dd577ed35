/*
 * Reads a server JSON reply that says whether a code exists. The top-level "code" goes to the base
 * response, and the flag comes from the nested "data" object. The constructor parses at once, so
 * the getter is ready when construction returns.
 */
package us.dalsano.chat.connection.response;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

public class CheckCMCodeResponse extends Response {
    private boolean isCMCodeExisted;

    public CheckCMCodeResponse(ResponseData data) {
        super();
        parseData(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject obj = data.getJSONObject();
        if (obj != null) {
            setCode(obj.optInt("code"));
            if (obj.has("data")) {
                try {
                    JSONObject jsonObject = obj.getJSONObject("data");
                    if (jsonObject.has("cm_code_exist")) {
                        // Only the value 1 means true; a missing key, another number or a parse
                        // error leaves the flag false.
                        isCMCodeExisted = jsonObject.getInt("cm_code_exist") == 1;
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    public boolean isCMCodeExisted() {
        return isCMCodeExisted;
    }
}
