/*
 * Suspending read and write of the stored reward ad counter.
 */
package pl.weldevo.drumloops.payment

interface IRewardAdRepository {
    suspend fun rewardAd(): RewardAdModel?
    suspend fun insertRewardAd(model: RewardAdModel)
}
