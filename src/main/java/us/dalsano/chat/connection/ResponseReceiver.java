package us.dalsano.chat.connection;

import androidx.loader.content.Loader;

/**
 * The side of a screen or service that asks for a request: told when it starts, turns the server's
 * reply into its Response (on the worker thread), then gets that Response on the main thread.
 */
public interface ResponseReceiver {

    /**
     * Called before the loader starts, even when a kept result is then delivered without sending.
     */
    void startRequest(int loaderId);

    /**
     * Runs on the worker thread, so it must not touch views.
     */
    Response parseResponse(int loaderId, ResponseData data, int requestType);

    void receiveResponse(Loader<Response> loader, Response response);

    void onBaseLoaderReset(Loader<Response> loader);
}
