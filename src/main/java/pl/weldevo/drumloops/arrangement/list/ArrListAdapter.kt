/*
 * Lists saved arrangements by name and sends three taps to the callbacks given at construction:
 * the row, the rename icon and the delete icon, each acting on that row's arrangement.
 */
package pl.weldevo.drumloops.arrangement.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_arr_list.view.*
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.arrangement.model.ArrangementModel

class ArrListAdapter(
        private val onArrClick: (ArrangementModel) -> Unit,
        private val onRenameClick: (ArrangementModel) -> Unit,
        private val onDeleteClick: (ArrangementModel) -> Unit
) : RecyclerView.Adapter<ArrListAdapter.ArrViewHolder>() {

    /**
     * Replacing the list redraws every row, since items are not diffed, so each change rebinds all
     * visible items.
     */
    var arrs: List<ArrangementModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArrViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_arr_list, parent, false)
    )

    override fun getItemCount() = arrs.size

    override fun onBindViewHolder(holder: ArrViewHolder, position: Int) {
        // The listeners are set again on every bind, so they capture the arrangement now at this
        // position, never one a recycled holder showed before.
        val arr = arrs[position]
        with(holder.itemView) {
            nameItemArrList.text = arr.name
            setOnClickListener { onArrClick(arr) }
            renameItemArrList.setOnClickListener { onRenameClick(arr) }
            deleteItemArrList.setOnClickListener { onDeleteClick(arr) }
        }
    }

    class ArrViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
