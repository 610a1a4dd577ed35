/*
 * Request for update_failed_purchase, reporting one transaction id and a reason string together
 * with the caller's token.
 */
package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

public class UpdateFailedPurchaseRequest extends RequestParams{
    private static final long serialVersionUID = 1849977520340174462L;

    @SerializedName("transaction_id")
    String transaction_id;

    @SerializedName("reason")
    String reason;

    /**
     * Arguments are stored as given; nothing here checks for null or empty values.
     */
    public UpdateFailedPurchaseRequest(String token, String transaction_id, String reason) {
        this.api = "update_failed_purchase";
        this.token = token;
        this.transaction_id = transaction_id;
        this.reason = reason;
    }
}
