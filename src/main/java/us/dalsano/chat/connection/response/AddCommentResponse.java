package us.dalsano.chat.connection.response;

import org.json.JSONObject;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** The answer to a comment or a reply: its id and the points the user has left. */
public class AddCommentResponse extends Response {
    private String commentId;
    private int point;

    public AddCommentResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        JSONObject json = data.getJSONObject();
        setCode(json.optInt("code"));
        JSONObject comment = json.optJSONObject("data");
        // Without a data object commentId stays null and point 0, which callers cannot tell from a
        // real zero balance.
        if (comment != null) {
            commentId = comment.optString("cmt_id");
            point = comment.optInt("point");
        }
    }

    public String getCommentId() {
        return commentId;
    }

    public int getPoint() {
        return point;
    }
}
