package pl.weldevo.drumloops.shop.filters

import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel

// Writes the current seek bar range into the filters model
class ShopFiltersBpmStopTrackingTouch(private val owner: BpmTrackingChangeListener) : (ShopFiltersModel) -> Unit {

    /**
     * Copies both slider thumb values into the model when tracking stops.
     */
    override fun invoke(filters: ShopFiltersModel) {
        filters.minBpm = owner.fragment.getMinBpmSeekBar()
        filters.maxBpm = owner.fragment.getMaxBpmSeekBar()
    }
}
