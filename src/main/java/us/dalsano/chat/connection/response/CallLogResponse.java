/*
 * Reads the call log reply: the code, then the "data" array mapped by Gson onto CallLog entries
 * from the UI package.
 */
package us.dalsano.chat.connection.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.ui.call_log.CallLog;

/** The user's calls as the call log shows them. */
public class CallLogResponse extends Response {
    private List<CallLog> callLogs;

    public CallLogResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONArray array = json.optJSONArray("data");
        // When "data" is missing or not an array, callLogs stays null, so getCallLogs returns null
        // rather than an empty list.
        if (array != null) {
            // An empty array gives an empty list.
            callLogs = new Gson().fromJson(array.toString(), new TypeToken<List<CallLog>>() {
            }.getType());
        }
    }

    public List<CallLog> getCallLogs() {
        return callLogs;
    }
}
