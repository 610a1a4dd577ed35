package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The user's own rank name and the points counted towards the next rank. */
public class RankingInfo implements Serializable {

    /**
     * Serializable, so every field must stay serializable; a missing key in a reply leaves null or
     * 0.
     */
    @SerializedName("rank")
    private String rank;
    @SerializedName("point")
    private int point;

    public RankingInfo(String rank, int point) {
        this.rank = rank;
        this.point = point;
    }

    public String getRank() {
        return rank;
    }

    public int getPoint() {
        return point;
    }
}
