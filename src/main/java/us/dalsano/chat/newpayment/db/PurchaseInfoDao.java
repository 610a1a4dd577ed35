/*
 * Reads, writes and deletes PurchaseInfo rows, each found by its transactionId.
 */
package us.dalsano.chat.newpayment.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.rxjava3.core.Completable;

@Dao
public interface PurchaseInfoDao {

    /**
     * A second insert with the same transactionId overwrites the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PurchaseInfo purchaseInfo);

    @Query("SELECT * FROM PurchaseInfo WHERE transactionId = :transactionId")
    PurchaseInfo find(String transactionId);

    @Delete
    void delete(PurchaseInfo purchaseInfo);

    /**
     * The insert runs only when the Completable is subscribed, and on the subscriber's thread.
     * Nothing is written until then.
     */
    default Completable makePurchase(PurchaseInfo purchaseInfo) {
        return Completable.fromAction(() -> insert(purchaseInfo));
    }
}
