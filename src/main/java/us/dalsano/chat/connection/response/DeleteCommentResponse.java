/*
 * Reads the reply to deleting a comment, keeping only its code, which is 0 when the key is
 * missing.
 */
package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

public class DeleteCommentResponse extends Response {

    public DeleteCommentResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        setCode(data.getJSONObject().optInt("code"));
    }
}
