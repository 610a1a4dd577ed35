package us.dalsano.chat.entity;

import com.google.gson.annotations.SerializedName;

/** A region a user can live in: its code and the name shown for it. */
public class Region {

    /**
     * A missing key leaves code 0 and alias null.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("alias")
    private String alias;

    public int getCode() {
        return code;
    }

    public String getAlias() {
        return alias;
    }
}
