/*
 * Binds pack loops into the shared loop row layout and hands clicks to the listener the screen
 * supplies.
 */
package pl.weldevo.drumloops.shop.loops.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.BaseLoopsAdapter
import pl.weldevo.drumloops.loops.model.LoopModel

/**
 * Every loop of a pack can be previewed, bought or not.
 */
class ShopLoopsAdapter(private val baseLoopsClickListener: BaseLoopsAdapter.BaseLoopsClickListener) :
    BaseLoopsAdapter<LoopModel>() {

    /**
     * The base adapter routes its row clicks to this listener.
     */
    override fun getBaseLoopsClickListener(): BaseLoopsAdapter.BaseLoopsClickListener = baseLoopsClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ShopLoopsViewHolder(inflateLoopView(parent))

    /**
     * The cast holds because onCreateViewHolder makes only ShopLoopsViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ShopLoopsViewHolder).bind(loops[position])
    }

    inner class ShopLoopsViewHolder(itemView: View) : BaseLoopsViewHolder<LoopModel>(itemView) {

        /**
         * Runs the base setup steps for each bound row and then hides the star.
         */
        override fun bind(item: LoopModel) {
            baseSetLoopData(item)
            manageOnPlayPauseClick(item)
            manageItemPlaying(item)
            manageAsFreeLoop()
            manageItemLatestBought(item)
            // Loops of the shop are not in the user's list yet, so they have no favourite star.
            itemView.findViewById<View>(R.id.favouriteStarItemLoopRecycler).visibility = View.GONE
        }
    }
}
