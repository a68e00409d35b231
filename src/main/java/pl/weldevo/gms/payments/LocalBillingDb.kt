/*
 * Room database caching purchases and SKU details for billing. It is built once per Application
 * object and is reached through its two DAOs.
 */
package pl.weldevo.gms.payments

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.billing.CachedPurchase
import app.billing.PurchaseDao
import app.billing.PurchaseSerializer
import core.library.api.payments.SkuDetailsModel

/**
 * exportSchema false means no schema file is written for this version.
 */
@Database(entities = [CachedPurchase::class, SkuDetailsModel::class], version = 1, exportSchema = false)
@TypeConverters(PurchaseSerializer::class)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun purchaseDao(): PurchaseDao

    abstract fun skuDetailsDao(): SkuDetailsDao

    companion object {

        /**
         * Paired with its application, so a different Application instance gets a new database
         * rather than one built on another context.
         */
        private var instance: Pair<Application, LocalBillingDb>? = null

        /** One database per application; the app reads it on the main thread too. */
        @Synchronized
        fun getInstance(app: Application): LocalBillingDb =
            instance?.takeIf { it.first === app }?.second
                ?: Room.databaseBuilder(app, LocalBillingDb::class.java, "billing.db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = app to it }
    }
}
