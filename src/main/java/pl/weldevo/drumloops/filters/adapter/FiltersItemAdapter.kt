/*
 * Renders a list of SelectableString as chips. Each bind passes the item, a colour from chipColor,
 * and a click lambda that reports the item together with this adapter's fixed type. Subclasses
 * change only chipColor, and SortAdapter reuses ChipHolder. A tap changes nothing here: the chip
 * looks different only after the listener's owner sends a new list through updateList.
 */
package pl.weldevo.drumloops.filters.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.filters.model.SelectableString

/**
 * Chips of one filter list; a click is reported with the list's type.
 */
open class FiltersItemAdapter(
    private val type: StringFilterType,
    private val listener: OnFiltersClickListener
) : RecyclerView.Adapter<FiltersItemAdapter.ChipHolder>() {

    private var list = listOf<SelectableString>()

    fun updateList(list: List<SelectableString>) {
        this.list = list
        // Redraws everything, since selection changes arrive as whole new lists.
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChipHolder(parent)

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val item = list[position]
        // The item is captured per bind, so a recycled holder reports the item it shows now.
        holder.bind(item, chipColor(holder.chip.context, item)) { listener.onFilterClick(item, type) }
    }

    /**
     * The accent colour applies to every chip unless a subclass overrides it.
     */
    protected open fun chipColor(context: Context, item: SelectableString) =
        ContextCompat.getColor(context, R.color.dialog_accent)

    /**
     * A selected chip is filled with its colour, an unselected one only outlined.
     */
    class ChipHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_filter_chip, parent, false)
    ) {
        val chip = itemView as TextView

        fun bind(item: SelectableString, color: Int, onClick: () -> Unit) {
            // Sizes are in dp and converted to pixels; at density 2.0 this gives a 32 px radius
            // and a 4 px stroke.
            val density = chip.resources.displayMetrics.density
            chip.text = item.string
            // Sets the view's selected state, which is separate from the fill drawn below.
            chip.isSelected = item.isSelected
            chip.setTextColor(ContextCompat.getColor(chip.context,
                if (item.isSelected) R.color.textOnAccentColor else R.color.textColor))
            // A fresh drawable on each bind keeps a recycled chip from keeping the previous item's
            // fill.
            chip.background = GradientDrawable().apply {
                cornerRadius = 16 * density
                // toInt truncates the pixel width, so density 2.75 gives a 5 px stroke.
                setStroke((2 * density).toInt(), color)
                setColor(if (item.isSelected) color else Color.TRANSPARENT)
            }
            // The listener is replaced on each bind, so only the latest item's callback stays
            // attached.
            chip.setOnClickListener { onClick() }
        }
    }
}
