/*
 * Shows loops by name, and for picked ones their 1-based place in the pick order. A tap only calls
 * onLoopClick and changes no local state, so the number appears once the owner assigns pickedIds
 * again.
 */
package pl.weldevo.drumloops.arrangement.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_arr_loop_picker.view.*
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.model.LoopModel

/**
 * A picked loop shows its place in the arrangement.
 */
class ArrLoopPickerAdapter(
        private val onLoopClick: (LoopModel) -> Unit
) : RecyclerView.Adapter<ArrLoopPickerAdapter.LoopViewHolder>() {

    var loops: List<LoopModel> = emptyList()
        set(value) {
            field = value
            // A full rebind is needed because a new list can shift the place numbers of every row.
            notifyDataSetChanged()
        }

    var pickedIds: List<Int> = emptyList()
        set(value) {
            field = value
            // Any pick or unpick can renumber other rows, so all rows are redrawn.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LoopViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_arr_loop_picker, parent, false)
    )

    override fun getItemCount() = loops.size

    override fun onBindViewHolder(holder: LoopViewHolder, position: Int) {
        val loop = loops[position]
        // indexOf gives -1 for an absent id, so place 0 means not picked. For example, pickedIds
        // [7, 3] gives loop 3 place 2, and a duplicated id shows only its first position.
        val place = pickedIds.indexOf(loop.id) + 1
        with(holder.itemView) {
            nameItemArrLoopPicker.text = loop.nameGivenByUser
            orderItemArrLoopPicker.text = if (place > 0) place.toString() else ""
            // The listener is set on every bind, so a recycled row reports its current loop.
            setOnClickListener { onLoopClick(loop) }
        }
    }

    class LoopViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
