package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

import us.dalsano.chat.util.preferece.UserPreferences;

/** Asks whether the signed-in user takes part in the ranking, or (1 join, 0 leave) changes it. */
public class JoinRankingRequest extends RequestParams {
    /**
     * Boxed so the get form can leave it null; an int would always carry a value, 0 when unset.
     */
    @SerializedName("is_agree_ranking")
    private Integer isAgreeRanking;

    public JoinRankingRequest() {
        this.api = "get_join_ranking";
        this.token = UserPreferences.getInstance().getToken();
    }

    public JoinRankingRequest(int isAgreeRanking) {
        this.api = "join_ranking";
        this.token = UserPreferences.getInstance().getToken();
        this.isAgreeRanking = isAgreeRanking;
    }
}
