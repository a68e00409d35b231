/*
 * Base for adapters that show loops in a grid: it holds the current rows and the latest player
 * state. Its inner view holder gives subclasses helpers that bind a loop's text, genre tint,
 * favourite star, lock, latest-bought label and play or stop look. New rows arrive through
 * updateList, which diffs them against the old ones, while a new player state or latest-bought id
 * rebinds every row. A row's play tap reports its position first and then the loop to the
 * subclass's BaseLoopsClickListener.
 */
package pl.weldevo.drumloops.loops

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.setFavouriteColorFilter
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel
import pl.weldevo.drumloops.utils.customviews.CirclePieView

abstract class BaseLoopsAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only through updateList, so each diff starts from what the adapter last showed.
     */
    var loops: List<T> = emptyList()
        private set

    /**
     * Null until the first updateState, and while it is null no row counts as playing.
     */
    private var playerState: LoopPlayerStateModel? = null

    /**
     * Id of the loop shown with the latest-bought marker, -1 for none.
     */
    var latestBoughtLoopId = -1
        set(value) {
            field = value
            // The marker can move between any two rows, so every row rebinds.
            notifyDataSetChanged()
        }

    /**
     * Subclasses return true to fade the stop icon in when a row starts playing.
     */
    open fun shouldAnimate() = false

    abstract fun getBaseLoopsClickListener(): BaseLoopsClickListener

    /**
     * Adapter position of the playing loop, -1 when none plays.
     */
    open fun getRotatingLoopIndex(): Int =
        loops.indexOfFirst { it is LoopModel && isPlaying(it) }

    fun inflateLoopView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_loop, parent, false)

    fun updateList(items: List<T>) {
        // The diff must run against the old list before that list is replaced.
        val diffResult = DiffUtil.calculateDiff(RecyclerDiffUtil(loops, items))
        // Rows are swapped before dispatch, so binds triggered by the dispatched changes read the
        // new list.
        loops = items
        diffResult.dispatchUpdatesTo(this)
    }

    fun updateState(state: LoopPlayerStateModel) {
        playerState = state
        notifyDataSetChanged()
    }

    override fun getItemCount() = loops.size

    private fun isPlaying(loop: LoopModel) =
        playerState?.run { isPlaying && this.loop?.id == loop.id } ?: false

    interface BaseLoopsClickListener {
        fun onPlayPauseLoopClick(loop: LoopModel)
        fun savePlayingLoopPosition(position: Int)
    }

    abstract inner class BaseLoopsViewHolder<I>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val pie = itemView.findViewById<CirclePieView>(R.id.circleProgressBarRedBackgroundItemLoop)
        private val layoutToRotate = itemView.findViewById<RelativeLayout>(R.id.layoutToRotateItemLoopRecycler)
        private val playStop = itemView.findViewById<ImageView>(R.id.playStopItemLoopRecycler)
        private val lock = itemView.findViewById<ImageView>(R.id.lockItemLoopRecycler)

        abstract fun bind(item: I)

        fun baseSetLoopData(item: LoopModel) {
            itemView.findViewById<TextView>(R.id.nameItemLoopRecycler).text = item.nameGivenByUser
            itemView.findViewById<TextView>(R.id.bpmItemLoopRecycler).text =
                itemView.context.getString(R.string.loop_bpm, item.currentBpm)
            // genreColor must be a string that Color.parseColor accepts, such as #RRGGBB, and
            // MULTIPLY darkens the background by it.
            itemView.findViewById<ImageView>(R.id.backgroundItemLoopRecycler)
                .setColorFilter(Color.parseColor(item.genreColor), PorterDuff.Mode.MULTIPLY)
        }

        fun manageFavouriteStarColor(item: LoopModel) {
            setFavouriteColorFilter(
                itemView.findViewById(R.id.favouriteStarItemLoopRecycler),
                item.isFavourite,
                false
            )
        }

        fun manageOnPlayPauseClick(item: LoopModel) {
            layoutToRotate.setOnClickListener {
                // adapterPosition is read at tap time, not at bind time, so it follows later row
                // moves, and it is reported before the toggle.
                getBaseLoopsClickListener().savePlayingLoopPosition(adapterPosition)
                getBaseLoopsClickListener().onPlayPauseLoopClick(item)
            }
        }

        fun manageItemPlaying(item: LoopModel) {
            if (isPlaying(item)) setItemAsPlay() else setItemAsStop()
        }

        private fun setItemAsPlay() {
            playStop.setImageResource(R.drawable.icn_stop)
            if (shouldAnimate()) {
                playStop.alpha = 0f
                playStop.animate().alpha(1f)
            }
        }

        fun setItemAsStop() {
            // Cancelling first keeps a running fade-in from overwriting the alpha set next.
            playStop.animate().cancel()
            playStop.alpha = 1f
            playStop.setImageResource(R.drawable.icn_play)
            // Recycled views may still hold the angle and rotation of a row that was playing.
            pie.setAngle(0f)
            layoutToRotate.rotation = 0f
        }

        fun manageAsFreeLoop() {
            lock.visibility = View.GONE
        }

        /**
         * The lock marks a loop that still has to be paid for or unlocked by an ad.
         */
        fun manageAsRewardAdLoop() {
            lock.visibility = View.VISIBLE
        }

        fun manageItemLatestBought(item: LoopModel) {
            itemView.findViewById<TextView>(R.id.latestBoughtItemLoopRecycler).visibility =
                if (item.id == latestBoughtLoopId) View.VISIBLE else View.GONE
        }
    }
}
