/*
 * Hands out one shared builder that makes a Request for the given type, params, receiver and
 * loader id, without sending it.
 */
package us.dalsano.chat.connection;

import us.dalsano.chat.connection.request.RequestParams;

public class RequestBuilder {
    private static final RequestBuilder sInstance = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return sInstance;
    }

    public Request makeRequest(int requestType, RequestParams params, ResponseReceiver receiver, int loaderId) {
        return new Request(requestType, params, receiver, loaderId);
    }
}
