package us.dalsano.chat.newpayment.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import us.dalsano.chat.newpayment.PointPackage;

/** A purchase started by a user: the server's transaction id for the package being bought. */
@Entity
public class PurchaseInfo {
    /**
     * One row per transaction id. A second insert with the same id replaces the first.
     */
    @PrimaryKey
    @NonNull
    public final String transactionId;
    public final String userId;
    public final String productId;
    /**
     * Stored as JSON by PurchaseDatabase.Converters. Its product details come back null.
     */
    public final PointPackage pointPackage;

    public PurchaseInfo(String userId, String productId, @NonNull String transactionId, PointPackage pointPackage) {
        this.userId = userId;
        this.productId = productId;
        this.transactionId = transactionId;
        this.pointPackage = pointPackage;
    }
}
