/*
 * Loop grid screen that turns the view model's filtered and sorted loops, plus any shared native
 * ads, into adapter rows. It feeds player state and progress to the adapter, so the playing row
 * shows stop and spins. Row taps toggle playback and, for loops that are not yet free, ask the
 * activity for payment. Each view creation waits for the genre filters' first value before
 * importing the bundled loops JSON, and scrolls back once to the row last tapped for play.
 */
package pl.weldevo.drumloops.loops

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import core.library.base.main.BaseFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity
import pl.weldevo.drumloops.activity.navigateSafety
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.loops.loopInfo.CurrentLoopSharedViewModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.viewmodel.ILoopsViewModel
import pl.weldevo.drumloops.loops.viewmodel.LoopsViewModel
import pl.weldevo.drumloops.native_ads.NativeAdModel
import pl.weldevo.drumloops.native_ads.ViewTypeRecycler
import pl.weldevo.drumloops.utils.JsonProvider
import pl.weldevo.drumloops.utils.customviews.CirclePieView

class LoopsFragment : BaseFragment(), BaseLoopsAdapter.BaseLoopsClickListener {

    private val loopsViewModel: ILoopsViewModel by viewModel<LoopsViewModel>()
    /**
     * Shared with the activity, so the loop info screen reads the loop and id set here.
     */
    private val currentLoopSharedViewModel: CurrentLoopSharedViewModel by sharedViewModel()
    private val sharedNativeAdsViewModel: SharedNativeAdsViewModel by sharedViewModel()
    /**
     * Created with the fragment, not with the view, so rows and player state survive a view
     * rebuild.
     */
    private val adapter = LoopsAdapter(::changeFavourite, ::openLoopInfo, this)
    private var sortedLoops: List<ViewTypeRecycler> = emptyList()
    private var nativeAds: List<Any> = emptyList()
    // Kept while the fragment waits on the back stack, so the list comes back at the played loop
    private var playingLoopPosition = RecyclerView.NO_POSITION
    /**
     * Set on each view creation and cleared by the first list emission, so the scroll happens at
     * most once per view.
     */
    private var scrollToPlayingLoop = false

    private val loopsRecycler: RecyclerView
        get() = requireView().findViewById(R.id.loopsRecycler)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_loops, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollToPlayingLoop = true
        initRecycler()
        observeData()
        importLoopsWhenFiltersLoaded()
        if (arguments?.getBoolean(IS_LATEST_LOOPS_BOUGHT) == true) showLatestBoughtLoop()
    }

    /**
     * The import merges the new loops into the stored filters, so it starts once they are loaded.
     */
    private fun importLoopsWhenFiltersLoaded() {
        val genreFilters = loopsViewModel.liveGenreFilters
        genreFilters.observe(viewLifecycleOwner, object : Observer<List<SelectableString>> {
            override fun onChanged(selectableStrings: List<SelectableString>?) {
                // Removing the observer first makes the import run once per view, even if the
                // filters change later.
                genreFilters.removeObserver(this)
                importLoops()
            }
        })
    }

    private fun importLoops() {
        val jsonProvider = JsonProvider()
        val context = requireContext()
        loopsViewModel.checkForDbUpdates(
            jsonProvider.getLoopsJsonVersion(context),
            jsonProvider.getLoops(context),
            jsonProvider.getColors(context).associate { it.genre to it.color },
            loopsViewModel.allLoops.value ?: emptyList()
        )
    }

    private fun initRecycler() {
        loopsRecycler.adapter = adapter
        // one grid column per 120dp of screen width
        loopsRecycler.layoutManager =
            GridLayoutManager(context, resources.configuration.screenWidthDp / 120)
        // Without an item animator, the frequent rebinds from player state and list diffs redraw
        // rows without change animations.
        loopsRecycler.itemAnimator = null
    }

    private fun observeData() {
        loopsViewModel.filteredLoopsAndSort.observe(viewLifecycleOwner) { (loops, sortModel) ->
            sortedLoops = loopsViewModel.getSortedList(loops, sortModel)
            showLoops()
            // The saved position counts ad rows too, which is why it is checked against the
            // adapter's rows.
            if (scrollToPlayingLoop && playingLoopPosition in adapter.loops.indices) {
                loopsRecycler.scrollToPosition(playingLoopPosition)
            }
            scrollToPlayingLoop = false
        }
        sharedNativeAdsViewModel.getNativeAdsLD().observe(viewLifecycleOwner) {
            nativeAds = it.toList()
            showLoops()
        }
        loopsViewModel.loopPlayerStateEvents.observe(viewLifecycleOwner) {
            adapter.updateState(it)
        }
        loopsViewModel.playerProgress.observe(viewLifecycleOwner, ::updatePlayingLoopItem)
        loopsViewModel.onPlayLoopClick.observe(viewLifecycleOwner, ::markAsLastPlaying)
    }

    /**
     * After every ADS_FREQUENCY loops comes the next native ad, while there are ads left.
     */
    private fun showLoops() {
        // A fresh iterator on each call places ads from the first one again. With 10 loops and one
        // ad, the rows are loops 1 to 4, the ad, then loops 5 to 10; with 8 loops and two ads, the
        // last row is an ad.
        val ads = nativeAds.iterator()
        val items = mutableListOf<ViewTypeRecycler>()
        sortedLoops.forEachIndexed { index, loop ->
            items.add(loop)
            if ((index + 1) % ADS_FREQUENCY == 0 && ads.hasNext()) items.add(NativeAdModel(ads.next()))
        }
        adapter.updateList(items)
    }

    /**
     * The started loop becomes the current loop and the one marked in the database as last
     * playing, whose item the adapter rotates with the progress.
     */
    private fun markAsLastPlaying(loop: LoopModel) {
        currentLoopSharedViewModel.loop.value = loop
        // Every other stored loop that still carries the marker is cleared, then this one is
        // marked unless it already is; nothing is cleared while allLoops has no value.
        loopsViewModel.allLoops.value?.filter { it.isLastPlaying() && it.id != loop.id }
            ?.forEach { loopsViewModel.updateInDb(it.copy(lastPlayingInfo = "")) }
        if (!loop.isLastPlaying()) loopsViewModel.updateInDb(loop.copy(lastPlayingInfo = LoopModel.LAST_PLAYING))
    }

    private fun updatePlayingLoopItem(progress: Float) {
        val index = adapter.getRotatingLoopIndex()
        // -1 means no row plays, so there is nothing to turn.
        if (index < 0) return
        // Null when the row is not laid out, and then this tick is skipped.
        val viewHolder = loopsRecycler.findViewHolderForLayoutPosition(index)
        viewHolder?.itemView?.findViewById<CirclePieView>(R.id.circleProgressBarRedBackgroundItemLoop)
            ?.setAngle(progress * 3.6f)
        viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.layoutToRotateItemLoopRecycler)?.rotation =
            progress * 3.6f
    }

    private fun showLatestBoughtLoop() {
        loopsViewModel.latestShopBoughtItem().observe(viewLifecycleOwner) { loop ->
            loop?.let { adapter.latestBoughtLoopId = it.id }
        }
    }

    /**
     * A loop still to be paid for only becomes the current loop (playback stops) before the
     * payment choice.
     */
    override fun onPlayPauseLoopClick(loop: LoopModel) {
        loopsViewModel.playStopClick(loop)
        // Nothing happens here when the host is not MainActivity.
        if (!loop.isFree) (activity as? MainActivity)?.onPaidLoopClicked()
    }

    override fun savePlayingLoopPosition(position: Int) {
        // The view holder calls this just before onPlayPauseLoopClick, with the row's adapter
        // position.
        playingLoopPosition = position
    }

    private fun changeFavourite(loop: LoopModel) {
        loopsViewModel.changeFavourite(loop)
    }

    private fun openLoopInfo(loop: LoopModel) {
        currentLoopSharedViewModel.loop.value = loop
        // LoopInfoFragment loads its loop by this id.
        currentLoopSharedViewModel.loopId = loop.id
        findNavController().navigateSafety(R.id.action_loopsFragment_to_loopInfoFragment, null)
    }

    companion object {
        private const val IS_LATEST_LOOPS_BOUGHT = "isLatestLoopsBought"
        private const val ADS_FREQUENCY = 4

        /**
         * Fills the argument that onViewCreated reads to show the latest-bought label.
         */
        fun getBundle(isLatestLoopsBought: Boolean): Bundle =
            bundleOf(IS_LATEST_LOOPS_BOUGHT to isLatestLoopsBought)
    }
}
