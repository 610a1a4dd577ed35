package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/** Asks for a page of one of the signed-in user's people lists, named by the api (e.g. "lst_fav"). */
public class PeopleListRequest extends RequestParams {
    @SerializedName("skip")
    private int skip;
    @SerializedName("take")
    private int take;

    /**
     * The api comes from the caller, so one class serves every list; an unknown name is not caught
     * here.
     */
    public PeopleListRequest(String api, String token, int skip, int take) {
        this.api = api;
        this.token = token;
        this.skip = skip;
        this.take = take;
    }
}
