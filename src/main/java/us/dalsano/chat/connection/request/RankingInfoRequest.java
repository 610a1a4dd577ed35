package us.dalsano.chat.connection.request;

/** Asks for the signed-in viewer's rank and the points counted towards the next one. */
public class RankingInfoRequest extends RequestParams {

    /**
     * The base class's token is the only field this call carries besides its api name.
     */
    public RankingInfoRequest(String token) {
        this.api = "get_viewer_point_rank_info";
        this.token = token;
    }
}
