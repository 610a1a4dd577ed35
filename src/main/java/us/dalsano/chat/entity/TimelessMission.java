/*
 * Carries one mission as Gson fills it from the server's JSON: progress as a finished count
 * against a required count, a reward in points and an end date kept as a raw string. Only status
 * can change after parsing, through setStatus, so the mission's state can be updated locally
 * without reloading it.
 */
package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A mission without a place in the newbie steps: do something a number of times until a date. */
public class TimelessMission implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("status")
    private int status;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("reward_point")
    private int rewardPoint;
    @SerializedName("required_number")
    private int requiredNumber;
    /**
     * Progress so far; the mission is done when this count reaches requiredNumber.
     */
    @SerializedName("finished_number")
    private int finishedNumber;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only setter, so every other field stays as parsed.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /** yyyyMMddHHmm */
    public String getEndDate() {
        // Returned as the raw string; nothing here parses or checks the date.
        return endDate;
    }

    public int getRewardPoint() {
        return rewardPoint;
    }

    public int getRequiredNumber() {
        return requiredNumber;
    }

    public int getFinishedNumber() {
        return finishedNumber;
    }
}
