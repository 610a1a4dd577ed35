/*
 * Runs one upload as an AsyncTask. onPreExecute tells the listener the upload starts, and
 * doInBackground posts the request's file as raw bytes to its URL and parses the JSON reply.
 * onPostExecute reports success when the code is 0 and failure with the code otherwise. Network
 * and parse errors become a reply holding only a local code, so they reach the listener as
 * failures; a cancelled task reports neither outcome.
 */
package us.dalsano.chat.imageloader;

import java.io.IOException;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.UploadImageRequest;
import us.dalsano.chat.connection.response.UploadImageResponse;

/** Sends an image file to the image server and tells the listener how it went. */
public class ImageUploader extends AsyncTask<UploadImageRequest, Void, UploadImageResponse> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    // ErrorString: 103 can not connect to server, 104 JSON parse error
    private static final int CODE_NO_SERVER = 103;
    private static final int CODE_BAD_JSON = 104;

    private final UploadImageProgress mProgress;

    public ImageUploader(UploadImageProgress progress) {
        mProgress = progress;
    }

    @Override
    protected void onPreExecute() {
        mProgress.uploadImageStart();
    }

    @Override
    protected UploadImageResponse doInBackground(UploadImageRequest... requests) {
        // Only the first request is used, and execute must be given at least one, or this throws.
        UploadImageRequest request = requests[0];
        JSONObject reply;
        try {
            Request post = new Request.Builder().url(request.toURL())
                    .post(RequestBody.create(OCTET_STREAM, request.getFile()))
                    .build();
            try (Response response = CLIENT.newCall(post).execute()) {
                // The reply is parsed whatever the HTTP status, so an error page that is not JSON
                // ends as code 104.
                reply = new JSONObject(response.body().string());
            }
        } catch (IOException e) {
            reply = new JSONObject(Collections.singletonMap("code", CODE_NO_SERVER));
        } catch (JSONException e) {
            reply = new JSONObject(Collections.singletonMap("code", CODE_BAD_JSON));
        }
        return new UploadImageResponse(new ResponseData(reply));
    }

    @Override
    protected void onPostExecute(UploadImageResponse response) {
        // Runs on the main thread, so the listener can touch views here.
        if (response.getCode() == 0) {
            mProgress.uploadImageSuccess(response);
        } else {
            mProgress.uploadImageFail(response.getCode());
        }
    }

    /**
     * uploadImageStart runs on the thread that calls execute; the other two callbacks run on the
     * main thread.
     */
    public interface UploadImageProgress {
        void uploadImageStart();

        void uploadImageSuccess(UploadImageResponse response);

        void uploadImageFail(int code);
    }
}
