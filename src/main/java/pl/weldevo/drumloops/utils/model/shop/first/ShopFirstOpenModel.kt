/*
 * Holds the shop's first-open time and decides from it whether the first-open sale still runs.
 */
package pl.weldevo.drumloops.utils.model.shop.first

import android.text.format.DateUtils

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When the shop was opened for the first time; the first-open sale lasts 24 hours from then.
 */
@Keep
@Entity
data class ShopFirstOpenModel(val shopFirstOpenTimeStamp: Long) {
    @PrimaryKey
    var id: Int = 1

    /**
     * The comparison is strict: for a shop opened at t, this is true at t + 23 h and false from t
     * + 24 h on.
     */
    fun checkIsFirstOpenSaleTime() = System.currentTimeMillis() - shopFirstOpenTimeStamp < FIRST_OPEN_SALE_TIME

    companion object {
        const val FIRST_OPEN_SALE_TIME = DateUtils.DAY_IN_MILLIS
    }
}
