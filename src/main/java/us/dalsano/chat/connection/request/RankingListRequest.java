package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a ranking: type 0 yesterday's, 1 a week's, 2 a month's. Without dates it is the current
 * period; with them the period from fromTime to toTime (yyyyMMdd, both included).
 */
public class RankingListRequest extends RequestParams {
    @SerializedName("ranking_type")
    private int rankingType;
    @SerializedName("from_time")
    private String fromTime;
    @SerializedName("to_time")
    private String toTime;

    public RankingListRequest(String token, int rankingType) {
        this.api = "list_ranking";
        this.token = token;
        this.rankingType = rankingType;
    }

    public RankingListRequest(String token, int rankingType, String fromTime, String toTime) {
        // The dates are set only by this form, so the two-argument form leaves both null.
        this(token, rankingType);
        this.fromTime = fromTime;
        this.toTime = toTime;
    }
}
