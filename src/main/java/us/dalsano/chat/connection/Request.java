package us.dalsano.chat.connection;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.BuildConfig;
import us.dalsano.chat.connection.request.RequestParams;

/**
 * One call to the API server: the params go as a JSON body (their "api" names the call) and the
 * reply is handed to the receiver to parse. execute() blocks, so it runs off the main thread.
 */
public class Request {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by every request, so they share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    // ErrorString: 103 can not connect to server, 104 JSON parse error
    private static final int CODE_NO_SERVER = 103;
    private static final int CODE_BAD_JSON = 104;

    private final int mRequestType;
    private final RequestParams mParams;
    private final ResponseReceiver mReceiver;
    private final int mLoaderId;

    Request(int requestType, RequestParams params, ResponseReceiver receiver, int loaderId) {
        mRequestType = requestType;
        mParams = params;
        mReceiver = receiver;
        mLoaderId = loaderId;
    }

    public Response execute() {
        // Gson writes the params' fields under their @SerializedName names, or under the field
        // name where there is none.
        ResponseData data = new ResponseData(post(new Gson().toJson(mParams)));
        // Without a receiver the request is still sent, but nothing is parsed and null is
        // returned.
        return mReceiver == null ? null : mReceiver.parseResponse(mLoaderId, data, mRequestType);
    }

    private static JSONObject post(String body) {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(BuildConfig.SERVER_URL)
                .post(RequestBody.create(JSON, body))
                .build();
        try (okhttp3.Response response = CLIENT.newCall(request).execute()) {
            // The body is read as JSON whatever the HTTP status. The response is closed on leaving
            // the block.
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            // A failed call becomes a reply holding only code 103, so receivers always see a code
            // rather than an exception.
            return new JSONObject(Collections.singletonMap("code", CODE_NO_SERVER));
        } catch (JSONException e) {
            return new JSONObject(Collections.singletonMap("code", CODE_BAD_JSON));
        }
    }
}
