/*
 * A slider listener that pushes the bpm range to the filters view model when the thumb is
 * released.
 */
package pl.weldevo.drumloops.shop.filters

import io.apptik.widget.MultiSlider

/**
 * Commits the bpm range only when a drag ends; while dragging only the labels follow.
 */
class BpmTrackingChangeListener(val fragment: ShopFiltersFragment) : MultiSlider.OnTrackingChangeListener {

    /**
     * Nothing needs to happen when a drag starts.
     */
    override fun onStartTrackingTouch(multiSlider: MultiSlider?, thumb: MultiSlider.Thumb?, value: Int) {
    }

    override fun onStopTrackingTouch(multiSlider: MultiSlider?, thumb: MultiSlider.Thumb?, value: Int) {
        // Wraps this listener in an update for updateFilters.
        fragment.shopFiltersViewModel.updateFilters(ShopFiltersBpmStopTrackingTouch(this))
    }
}
