/*
 * Compares two lists for DiffUtil, using equals for both identity and content, so an item whose
 * equals result changes counts as removed and reinserted rather than changed.
 */
package pl.weldevo.drumloops.loops

import androidx.recyclerview.widget.DiffUtil

class RecyclerDiffUtil<T>(private val oldList: List<T>, private val newList: List<T>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size


    override  fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
         oldList[oldItemPosition] == newList[newItemPosition]
}
