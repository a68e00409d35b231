/*
 * A click clears the filters and the sort order through the main view model, reached via the
 * observer's activity.
 */
package pl.weldevo.drumloops.activity

import android.view.View

class FilterButtonClickListener(private val observer: MainActivityFilterButtonObserver) : View.OnClickListener {

    override fun onClick(v: View?) {
        observer.activity.mainViewModel.resetFiltersAndSortOption()
    }
}
