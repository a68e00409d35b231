/*
 * Room implements the repository itself: the query gives the stored row or null, and inserts
 * replace the row with the same id.
 */
package pl.weldevo.drumloops.payment

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RewardAdDao : IRewardAdRepository {

    @Query("select * from RewardAdModel")
    override suspend fun rewardAd(): RewardAdModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override suspend fun insertRewardAd(model: RewardAdModel)
}
