/*
 * Drives a grid RecyclerView whose inherited `loops` list mixes loop rows and native ad rows. Each
 * item's nativeViewType ordinal is its view type: onCreateViewHolder builds a loop holder for
 * ListItem and an ad holder for anything else, and onBindViewHolder casts the item to LoopModel or
 * NativeAdModel to match. Creating a loop row records its height in loopItemHeight, which later ad
 * rows copy so both kinds fill cells of equal height. Taps on a loop's star and background go to
 * the constructor callbacks.
 */
package pl.weldevo.drumloops.loops

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.huawei.hms.ads.nativead.NativeAd

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.flavour.FlavoursConst
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.native_ads.NativeAdModel
import pl.weldevo.drumloops.native_ads.NativeGmsAdViewHolder
import pl.weldevo.drumloops.native_ads.NativeHmsAdViewHolder
import pl.weldevo.drumloops.native_ads.NativeViewType
import pl.weldevo.drumloops.native_ads.ViewTypeRecycler

class LoopsAdapter(
    private val changeFavourite: (LoopModel) -> Unit,
    private val openLoopInfo: (LoopModel) -> Unit,
    private val baseLoopsClickListener: BaseLoopsAdapter.BaseLoopsClickListener
) :
    BaseLoopsAdapter<ViewTypeRecycler>() {

    // Height of the last inflated loop item, reused for native ad items
    private var loopItemHeight = 0

    private fun setProperLayoutParamsForView(view: View) {
        // The cast requires a GridLayoutManager on the RecyclerView; any other manager's params
        // make it throw ClassCastException.
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        params.height = loopItemHeight
        view.layoutParams = params
    }

    override fun shouldAnimate() = true

    override fun getBaseLoopsClickListener(): BaseLoopsAdapter.BaseLoopsClickListener = baseLoopsClickListener


    /**
     * onCreateViewHolder and onBindViewHolder compare against NativeViewType.ListItem.ordinal, so
     * the view type and the item kind stay paired.
     */
    override fun getItemViewType(position: Int): Int =
        loops[position].nativeViewType.ordinal

    /**
     * The index counts ad rows as well, so it is an adapter position; NO_POSITION when no loop
     * reports isLastPlaying().
     */
    override fun getRotatingLoopIndex(): Int {
        // Scans in list order and returns the first loop reporting isLastPlaying(); items that are
        // not LoopModel are skipped but still advance the index.
        loops.forEachIndexed { index, viewTypeRecycler ->
            if (viewTypeRecycler is LoopModel) {
                if (viewTypeRecycler.isLastPlaying()) return index
            }
        }
        return RecyclerView.NO_POSITION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == NativeViewType.ListItem.ordinal) {
            val view = inflateLoopView(parent)

            // Until a loop row has been created, loopItemHeight stays 0, so ad rows created
            // earlier get that height.
            loopItemHeight = view.layoutParams.height
            LoopsViewHolder(view)
        } else {
            // Every view type other than ListItem inflates the same ad layout, whichever ad holder
            // FlavoursConst then returns.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_native_gms_ad, parent, false)
            // The height is applied before the holder is built, so the ad cell matches the last
            // loop cell.
            setProperLayoutParamsForView(view)
            FlavoursConst.getNativeAdViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            NativeViewType.ListItem.ordinal -> {
                (holder as LoopsViewHolder).bind(loops[position] as LoopModel)
            }
            else -> {
                // The holder type decides which SDK class the stored ad is cast to: Huawei
                // NativeAd for the HMS holder, otherwise GMS UnifiedNativeAd; an ad object of the
                // other SDK throws ClassCastException.
                if (holder is NativeHmsAdViewHolder) {
                    holder.populateNativeAdView(
                        holder.adView,
                        (loops[position] as NativeAdModel).nativeAd as NativeAd
                    )
                } else {
                    (holder as NativeGmsAdViewHolder).populateNativeAdView(
                        holder.adView,
                        (loops[position] as NativeAdModel).nativeAd as UnifiedNativeAd
                    )
                }

            }
        }
    }


    inner class LoopsViewHolder(itemView: View) :
        BaseLoopsViewHolder<LoopModel>(itemView) {

        override fun bind(item: LoopModel) {
            baseSetLoopData(item)
            val isFree = item.isFree


            manageFavouriteStarColor(item)

            manageOnPlayPauseClick(item)

            // Free loops show their playing state, while paid loops are always drawn stopped with
            // reward-ad styling.
            if (isFree) {
                manageItemPlaying(item)
                manageAsFreeLoop()
            } else {
                setItemAsStop()
                manageAsRewardAdLoop()
            }
            // Listeners are set again on every bind, so a recycled row reports the item it now
            // shows, not the one it showed before.
            itemView.findViewById<ImageView>(R.id.favouriteStarItemLoopRecycler)
                .setOnClickListener { changeFavourite(item) }
            itemView.findViewById<ImageView>(R.id.backgroundItemLoopRecycler)
                .setOnClickListener { openLoopInfo(item) }

            manageItemLatestBought(item)
        }

    }


}
