/*
 * Fetches the user's point count from the server in a background job and stores it in user
 * preferences. startGetPoint enqueues the work, and onHandleWork then runs getPoint. getPoint
 * builds a GetPointRequest and executes it through RequestBuilder, passing this service as the
 * receiver. parseResponse turns data for LOADER_GET_POINT into a GetPointResponse.
 */
package us.dalsano.chat.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.loader.content.Loader;

import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.GetPointRequest;
import us.dalsano.chat.connection.response.GetPointResponse;
import us.dalsano.chat.util.preferece.UserPreferences;

public class GetPointService extends JobIntentService implements ResponseReceiver {

    /**
     * Loader ID sent with the request and matched in parseResponse to choose the response type.
     */
    protected static final int LOADER_GET_POINT = 105;

    public GetPointService() {
    }

    public static void startGetPoint(Context context) {
        // The job ID 1000 must stay the same for every enqueue of this service class.
        enqueueWork(context, GetPointService.class, 1000,
                new Intent(context, GetPointService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        getPoint();
    }

    @Override
    public void startRequest(int loaderID) {
    }

    @Override
    public void receiveResponse(Loader<Response> loader,
            Response result) {
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }

    @Override
    public Response parseResponse(int loaderID,
            ResponseData response, int loaderType) {

        // Any other loader ID yields null, which the instanceof check in getPoint skips.
        if (loaderID == LOADER_GET_POINT) {
            return new GetPointResponse(response);
        }
        return null;
    }

    private void getPoint() {

        GetPointRequest request = new GetPointRequest();
        // execute() returns the response directly, so the result is handled within onHandleWork.
        Response response = RequestBuilder.getInstance().makeRequest(1, request,
                this, LOADER_GET_POINT).execute();

        if (response instanceof GetPointResponse) {
            handleGetPoint((GetPointResponse) response);
        }
    }

    private void handleGetPoint(GetPointResponse response) {
        // Only code 0 updates the stored points; any other code leaves the saved value unchanged.
        if (response.getCode() == 0) {
            UserPreferences.getInstance().saveNumberPoint(response.getPoint());
        }
    }
}
