package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A rank the user has just reached and the points it rewards. */
public class RankingPopup implements Serializable {

    @SerializedName("rank")
    private String rank;
    @SerializedName("reward")
    private int reward;

    public String getRank() {
        return rank;
    }

    public int getReward() {
        return reward;
    }
}
