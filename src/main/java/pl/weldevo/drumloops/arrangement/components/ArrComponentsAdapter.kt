/*
 * Lists an arrangement's loops numbered from 1, each with the name the user gave it, and
 * highlights the row at playingIndex; -1 highlights none.
 */
package pl.weldevo.drumloops.arrangement.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_arr_component.view.*
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.model.LoopModel

/**
 * The loop playing now is shown in the accent colour.
 */
class ArrComponentsAdapter : RecyclerView.Adapter<ArrComponentsAdapter.ComponentViewHolder>() {

    /**
     * Any change redraws every row through notifyDataSetChanged, since the items are not diffed.
     */
    var components: List<LoopModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * An index outside the list matches no row, so nothing is highlighted.
     */
    var playingIndex = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ComponentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_arr_component, parent, false)
    )

    override fun getItemCount() = components.size

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        with(holder.itemView) {
            orderItemArrComponent.text = (position + 1).toString()
            nameItemArrComponent.text = components[position].nameGivenByUser
            // The colour is set in both branches because a recycled holder would otherwise keep
            // the colour of the row it showed before.
            nameItemArrComponent.setTextColor(ContextCompat.getColor(
                    context,
                    if (position == playingIndex) R.color.dialog_accent else R.color.textColor
            ))
        }
    }

    class ComponentViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
