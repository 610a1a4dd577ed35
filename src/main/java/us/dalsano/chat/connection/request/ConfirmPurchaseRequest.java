package us.dalsano.chat.connection.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to credit a transaction's points, given the store's token of the paid purchase;
 * the server checks the token with the store.
 */
public class ConfirmPurchaseRequest extends RequestParams {
    @SerializedName("transaction_id")
    private String transactionId;
    @SerializedName("purchase_token")
    private String purchaseToken;

    /**
     * All three parameters are Strings, so swapping the session token and the purchase token still
     * compiles.
     */
    public ConfirmPurchaseRequest(String token, String transactionId, String purchaseToken) {
        this.api = "confirm_purchase";
        this.token = token;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;
    }
}
