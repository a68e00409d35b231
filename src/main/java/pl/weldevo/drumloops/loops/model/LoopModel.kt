/*
 * A Room entity that also serves as a list row. Two properties are stored under other column
 * names, measure as timeMeasure and allLoopsBought as isFree, so queries must use the column
 * names. isFree is computed, not stored, and reads the clock on each call, so a loop unlocked
 * until freeUntil stops being free without any write.
 */
package pl.weldevo.drumloops.loops.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import pl.weldevo.drumloops.native_ads.NativeViewType
import pl.weldevo.drumloops.native_ads.ViewTypeRecycler

/**
 * One loop, from the loops JSON or from a shop pack. Its sound is assets/loops/<fileName>.wav.
 */
@Keep
@Entity
data class LoopModel(
    @PrimaryKey
    var id: Int = 0,
    var name: String = "",
    var nameGivenByUser: String = "",
    var fileName: String = "",
    var genre: String = "",
    var genreColor: String = "",
    @ColumnInfo(name = "timeMeasure")
    var measure: String = "",
    var tempo: String = "",
    var baseBpm: Int = 0,
    var currentBpm: Int = 0,
    var useDefaultBpm: Boolean = true,
    var paymentType: String = "",
    var isBought: Boolean = false,
    /** Every loop unlocked by premium; LoopModelDao.updateLoopsBought writes it for all rows. */
    @ColumnInfo(name = "isFree")
    var allLoopsBought: Boolean = false,
    var isFavourite: Boolean = false,
    var rating: Float = 0f,
    var isFromShop: Boolean = false,
    var dateOfPurchase: Long = 0L,
    var isLatestShopPurchase: Boolean = false,
    var unlockedForSecondAd: Boolean = false,
    var freeUntil: Long = 0L,
    var lastPlayingInfo: String = "",
    var newLoopBoughtTimestamp: Long = 0L
) : ViewTypeRecycler {

    /** Playable: bought (free loops are bought on import), unlocked by premium or by an ad. */
    val isFree: Boolean
        get() = isBought || allLoopsBought || freeUntil > System.currentTimeMillis()

    /**
     * Not stored, so every loaded loop starts as ListItem.
     */
    @Ignore
    override var nativeViewType: NativeViewType = NativeViewType.ListItem

    /**
     * Only the exact LAST_PLAYING value counts; any other value, including a cleared one, means
     * not last playing.
     */
    fun isLastPlaying() = lastPlayingInfo == LAST_PLAYING

    companion object {
        const val LAST_PLAYING = "LAST_PLAYING"
    }
}
