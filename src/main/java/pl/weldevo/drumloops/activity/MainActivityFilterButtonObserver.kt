/*
 * Toggles the toolbar's right button from the current loop filters and sort. When either is
 * non-default, the button is fully opaque and a tap goes to FilterButtonClickListener, which
 * receives this observer.
 */
package pl.weldevo.drumloops.activity

import android.widget.ImageView

import androidx.lifecycle.Observer

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.loops.sort.model.Sort
import pl.weldevo.drumloops.loops.sort.model.SortModel

class MainActivityFilterButtonObserver(val activity: MainActivity) : Observer<Pair<FiltersModel, SortModel>> {

    override fun onChanged(filtersAndSort: Pair<FiltersModel, SortModel>) {
        // Default filters together with Sort.DEFAULT leave nothing to reset, so the button is
        // dimmed to half opacity and its click handler is removed.
        if (filtersAndSort.first.isDefault() && filtersAndSort.second.sortBy == Sort.DEFAULT) {
            activity.findViewById<ImageView>(R.id.rightToolbarButton).alpha = 0.5f
            activity.findViewById<ImageView>(R.id.rightToolbarButton).setOnClickListener(null)
        } else {
            activity.findViewById<ImageView>(R.id.rightToolbarButton).alpha = 1f
            activity.findViewById<ImageView>(R.id.rightToolbarButton).setOnClickListener(FilterButtonClickListener(this))
        }
    }

}
