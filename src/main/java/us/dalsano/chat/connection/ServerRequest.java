/*
 * Pairs a screen's ResponseReceiver with its LoaderManager. Each call packs the request type and
 * params into a Bundle, and onCreateLoader rebuilds a Request from it with the loader id.
 * RequestLoader runs that Request off the main thread and keeps its result. The receiver is told
 * of the start, parses the reply on the worker thread, and gets results and resets through the
 * LoaderCallbacks.
 */
package us.dalsano.chat.connection;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import us.dalsano.chat.connection.request.RequestParams;

/**
 * Runs requests for a screen through its LoaderManager: one loader per id sends the request on a
 * worker thread, and the parsed Response reaches the receiver on the main thread. initLoader reuses a
 * loader that already holds a result; restartLoader always sends again.
 */
public class ServerRequest implements LoaderManager.LoaderCallbacks<Response> {
    private static final String ARG_REQUEST_TYPE = "request_type";
    private static final String ARG_PARAMS = "params";

    private final LoaderManager mLoaderManager;
    private final Context mContext;
    private final ResponseReceiver mReceiver;

    public ServerRequest(LoaderManager loaderManager, Context context, ResponseReceiver receiver) {
        mLoaderManager = loaderManager;
        mContext = context;
        mReceiver = receiver;
    }

    public void initLoader(int loaderId, int requestType, RequestParams params) {
        // startRequest is called even when initLoader goes on to reuse a loader whose kept result
        // is delivered at once.
        mReceiver.startRequest(loaderId);
        mLoaderManager.initLoader(loaderId, args(requestType, params), this);
    }

    public void restartLoader(int loaderId, int requestType, RequestParams params) {
        mReceiver.startRequest(loaderId);
        mLoaderManager.restartLoader(loaderId, args(requestType, params), this);
    }

    private static Bundle args(int requestType, RequestParams params) {
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_TYPE, requestType);
        // putSerializable needs RequestParams to be Serializable; the params are read back from
        // this Bundle in onCreateLoader rather than kept in this class.
        args.putSerializable(ARG_PARAMS, params);
        return args;
    }

    @NonNull
    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // The loader id becomes the request's loader id, so parseResponse sees the same id the
        // caller passed.
        Request request = RequestBuilder.getInstance().makeRequest(args.getInt(ARG_REQUEST_TYPE),
                (RequestParams) args.getSerializable(ARG_PARAMS), mReceiver, id);
        return new RequestLoader(mContext, request);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Response> loader, Response response) {
        mReceiver.receiveResponse(loader, response);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Response> loader) {
        mReceiver.onBaseLoaderReset(loader);
    }

    private static class RequestLoader extends AsyncTaskLoader<Response> {
        private final Request mRequest;
        private Response mResponse;

        RequestLoader(Context context, Request request) {
            super(context);
            mRequest = request;
        }

        @Override
        protected void onStartLoading() {
            // A kept Response is delivered again without a new request, for example when the
            // screen starts again after stopping; otherwise forceLoad sends the request.
            if (mResponse != null) {
                deliverResult(mResponse);
            } else {
                forceLoad();
            }
        }

        @Override
        public Response loadInBackground() {
            return mRequest.execute();
        }

        @Override
        public void deliverResult(Response response) {
            // Keeping the result here is what lets onStartLoading skip a second request.
            mResponse = response;
            super.deliverResult(response);
        }
    }
}
