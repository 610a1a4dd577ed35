package us.dalsano.chat.connection.response;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;

/** 1 when the user came through a campaign (CM) code, which has its own point page; else 0. */
public class CheckUserCmCodeResponse extends Response {
    private int data;

    public CheckUserCmCodeResponse(ResponseData data) {
        super(data);
    }

    @Override
    protected void parseData(ResponseData data) {
        setCode(data.getJSONObject().optInt("code"));
        // Here "data" is a plain number, not an object; a missing or non-numeric value reads as 0.
        this.data = data.getJSONObject().optInt("data");
    }

    public int getData() {
        return data;
    }
}
