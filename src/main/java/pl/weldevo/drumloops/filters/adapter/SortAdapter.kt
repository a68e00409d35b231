/*
 * Sort options drawn with the filter ChipHolder, always in the accent colour. A tap hands the item
 * to onClick. The highlighted chip changes only when a new list arrives through updateList.
 */
package pl.weldevo.drumloops.filters.adapter

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.filters.model.SelectableString

/**
 * Sort chips; the selected one is the active sort.
 */
class SortAdapter(private val onClick: (SelectableString) -> Unit) :
    RecyclerView.Adapter<FiltersItemAdapter.ChipHolder>() {

    private var list = listOf<SelectableString>()

    fun updateList(list: List<SelectableString>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    /**
     * Holder creation and binding are shared with the filter chips, so both look the same.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FiltersItemAdapter.ChipHolder(parent)

    override fun onBindViewHolder(holder: FiltersItemAdapter.ChipHolder, position: Int) {
        val item = list[position]
        // No list type is passed, because there is only one sort list.
        holder.bind(item, ContextCompat.getColor(holder.chip.context, R.color.dialog_accent)) { onClick(item) }
    }
}
