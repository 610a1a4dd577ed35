package us.dalsano.chat.connection;

import android.content.Context;

import java.io.Serializable;

/**
 * A parsed server reply. Each subclass reads its own keys in parseData; code 0 is success.
 */
public abstract class Response implements Serializable {

    /**
     * Not kept when the response is serialized.
     */
    protected transient Context mContext;
    private int code;

    public Response() {
    }

    public Response(ResponseData data) {
        // parseData runs inside this constructor, before the subclass's field initialisers, which
        // then overwrite any value parseData put in those fields.
        parseData(data);
    }

    public Response(Context context, ResponseData data) {
        mContext = context;
        parseData(data);
    }

    protected abstract void parseData(ResponseData data);

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
