/*
 * The id is always 1, so replacing inserts keep a single counter row.
 */
package pl.weldevo.drumloops.payment

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Counts the rewarded ads watched for loops; every third one may unlock a loop for all time.
 */
@Keep
@Entity
data class RewardAdModel(var counter: Int) {

    @PrimaryKey
    var id: Int = 1

    /**
     * True for counters 3, 6 and 9, and also for 0.
     */
    fun canUnlockLoopForAllTime() = counter % ADS_TO_UNLOCK_FOR_ALL_TIME == 0

    companion object {
        const val ADS_TO_UNLOCK_FOR_ALL_TIME = 3
    }
}
