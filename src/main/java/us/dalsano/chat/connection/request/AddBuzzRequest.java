package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class AddBuzzRequest extends RequestParams {
    @SerializedName("buzz_val")
    private String buzzValue;
    @SerializedName("buzz_type")
    private int buzzType;

    /** buzzValue is the text of a status (type 0) or the uploaded image's id (type 1). */
    public AddBuzzRequest(String token, String buzzValue, int buzzType) {
        this.api = "add_buzz";
        this.token = token;
        this.buzzValue = buzzValue;
        this.buzzType = buzzType;
    }
}
