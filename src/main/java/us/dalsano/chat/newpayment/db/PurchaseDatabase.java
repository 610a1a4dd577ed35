/*
 * Stores PurchaseInfo rows in a Room database that lives only in memory, so the rows are gone when
 * the process ends. The Converters write the PointPackage column as Gson JSON and read it back.
 */
package us.dalsano.chat.newpayment.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.newpayment.PointPackage;

/** The purchases under way, kept in memory for the app's run. */
@Database(entities = {PurchaseInfo.class}, version = 1, exportSchema = false)
@TypeConverters(PurchaseDatabase.Converters.class)
public abstract class PurchaseDatabase extends RoomDatabase {
    private static PurchaseDatabase sInMemoryInstance;

    public abstract PurchaseInfoDao purchaseInfoDao();

    // Synchronized, so first calls made at the same time build only one database. BaseApp.get()
    // supplies the context Room needs.
    public static synchronized PurchaseDatabase getInMemoryInstance() {
        if (sInMemoryInstance == null) {
            sInMemoryInstance = Room.inMemoryDatabaseBuilder(BaseApp.get(), PurchaseDatabase.class).build();
        }
        return sInMemoryInstance;
    }

    public static class Converters {
        private static final Gson GSON = new Gson();

        @TypeConverter
        public static String fromPointPackage(PointPackage pointPackage) {
            return GSON.toJson(pointPackage);
        }

        @TypeConverter
        public static PointPackage toPointPackage(String json) {
            // A package read back here has no ProductDetails, because that field is transient.
            return GSON.fromJson(json, PointPackage.class);
        }
    }
}
