/*
 * Shows one shop pack's loops in a grid with a buy button, using the pack type and id from the
 * fragment arguments. onViewCreated reads those arguments. observeModel then picks the basic, mega
 * or giga loaders and wires up the pack name, price and loop list, while observeData hooks up
 * player state, progress and filter results. Each filter change runs observeModel again, which
 * first drops the observers on the previous pack and loop LiveData kept in modelLiveData, so stale
 * sources stop updating the view. Playback goes through the view model and is stopped in onPause.
 */
package pl.weldevo.drumloops.shop.loops

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.LiveData
import androidx.lifecycle.observe
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import core.library.base.main.BaseFragment

import kotlinx.android.synthetic.main.fragment_shop_loops_list.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.BaseLoopsAdapter
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel
import pl.weldevo.drumloops.shop.ShopFragment
import pl.weldevo.drumloops.shop.loops.adapter.ShopLoopsAdapter
import pl.weldevo.drumloops.shop.loops.viewmodel.IShopLoopsListViewModel
import pl.weldevo.drumloops.shop.loops.viewmodel.ShopLoopsListViewModel
import pl.weldevo.drumloops.utils.customviews.CirclePieView

class ShopLoopsListFragment : BaseFragment(), BaseLoopsAdapter.BaseLoopsClickListener {


    private var packId: Int = 0
    /**
     * Created on first access with no locking, so it must only be touched from one thread; here
     * that is the lifecycle callbacks.
     */
    private val shopLoopsListViewModel: IShopLoopsListViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ShopLoopsListViewModel>()
    }
    /**
     * One adapter instance lives for the whole fragment, so every initRecycler call reattaches the
     * same adapter and its playing state.
     */
    private var adapter = ShopLoopsAdapter(this)
    /**
     * Stays empty unless the arguments supply it, and an empty type matches no branch in
     * observeModel, so nothing loads.
     */
    private var packType: String = ""
    // The pack and loops LiveData of the last load; a reload drops their observers first.
    private val modelLiveData = mutableListOf<LiveData<*>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop_loops_list, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the fragment leaves the foreground, not only when it is
        // destroyed.
        shopLoopsListViewModel.stopPlayer()
    }

    override fun onPlayPauseLoopClick(loop: LoopModel) {
        shopLoopsListViewModel.playStopClick(loop)

    }

    /**
     * Intentionally empty: this screen does not keep the playing position.
     */
    override fun savePlayingLoopPosition(position: Int) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything runs only when "tag_type" is present; without it the screen stays unfilled.
        // getInt yields 0 when PACK_ID_TAG is absent.
        arguments?.takeIf { it.containsKey("tag_type") }?.apply {
            packType = getString("tag_type", "")
            packId = getInt(PACK_ID_TAG)
            packTypeTitle.text = packType
            // If liveShopFilters already holds a value, its observer fires once the view starts
            // and runs observeModel a second time; that second run replaces the observers from
            // this first load.
            observeModel(packType,packId)
            observeData()
        }
    }

    private fun observeData() {
        shopLoopsListViewModel.loopPlayerStateEvents.observe(
            viewLifecycleOwner,
            this::onPlayerStateChanged
        )
        shopLoopsListViewModel.playerProgress.observe(
            viewLifecycleOwner,
            this::updateRecyclerViewItem
        )
        shopLoopsListViewModel.filtersResult.observe(
            viewLifecycleOwner,
            this::setupFiltersInfoButton
        )
        shopLoopsListViewModel.isFiltersOn.observe(
            viewLifecycleOwner,
            this::setFiltersInfoButtonVisibility
        )
        // Any filter emission reloads the pack using the stored type and id.
        shopLoopsListViewModel.liveShopFilters.observe(viewLifecycleOwner) {
            observeModel(packType,packId)
        }
    }



    private fun observeModel(packType: String, packId: Int) {
        // Detaches every observer from the last load, then empties the list so it only ever holds
        // the current pack's two LiveData.
        modelLiveData.onEach { it.removeObservers(viewLifecycleOwner) }.clear()
        when (packType) {
            ShopFragment.BASIC -> {
                // The LiveData is recorded before observe is attached, so the next reload can
                // detach it.
                shopLoopsListViewModel.getBasicPack(packId, viewModel.getInAppBillingId()).also { modelLiveData += it }
                    .observe(viewLifecycleOwner) {
                        setupPackName(it.packName)
                        setupBuyButton(it.price, it.sku)
                    }
                shopLoopsListViewModel.getBasicPackLoops(packId).also { modelLiveData += it }.observe(viewLifecycleOwner) {
                    initRecycler(it)
                }
            }
            ShopFragment.MEGA -> {
                shopLoopsListViewModel.getMegaPack(packId, viewModel.getInAppBillingId()).also { modelLiveData += it }
                    .observe(viewLifecycleOwner) {
                        setupPackName(it.packName)
                        setupBuyButton(it.price, it.sku)
                    }
                shopLoopsListViewModel.getMegaPackLoops(packId).also { modelLiveData += it }.observe(viewLifecycleOwner) {
                    initRecycler(it)
                }
            }
            ShopFragment.GIGA -> {
                shopLoopsListViewModel.getGigaPack(packId, viewModel.getInAppBillingId()).also { modelLiveData += it }
                    .observe(viewLifecycleOwner) { giga ->
                        setupPackName(giga.packName)
                        // Runs each time the giga pack emits, so only one sale-time observer
                        // exists and it always holds the latest giga. It is not tracked in
                        // modelLiveData.
                        shopLoopsListViewModel.isFirstOpenSaleTime.removeObservers(viewLifecycleOwner)
                        shopLoopsListViewModel.isFirstOpenSaleTime.observe(viewLifecycleOwner) {
                            // When the first-open sale flag is true, the buy button uses
                            // skuFirstOpen; otherwise it uses sku. The displayed price is the same
                            // either way.
                            setupBuyButton(giga.price, if (it) giga.skuFirstOpen else giga.sku)
                        }
                    }
                shopLoopsListViewModel.getGigaPackLoops(packId).also { modelLiveData += it }.observe(viewLifecycleOwner) {
                    initRecycler(it)
                }
            }
        }
    }

    private fun onPlayerStateChanged(loopPlayerStateModel: LoopPlayerStateModel) {
        adapter.updateState(loopPlayerStateModel)
    }

    private fun setFiltersInfoButtonVisibility(show: Boolean) {
        filtersInfoButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * first and second fill the filters_on text in that order. Only first == 0 switches to the
     * empty state, so (0, 12) shows the no-result icon and hides the list. INVISIBLE keeps the
     * list's layout space.
     */
    private fun setupFiltersInfoButton(filtersResult: Pair<Int, Int>) {
        filtersInfo.text = getString(R.string.filters_on, filtersResult.first, filtersResult.second)
        filtersClose.setOnClickListener {
            shopLoopsListViewModel.resetFilters()
        }

        if (filtersResult.first == 0) {
            noResultIcon.visibility = View.VISIBLE
            noResultDesc.visibility = View.VISIBLE
            list.visibility = View.INVISIBLE
        } else {
            noResultIcon.visibility = View.INVISIBLE
            noResultDesc.visibility = View.INVISIBLE
            list.visibility = View.VISIBLE
        }
    }

    internal fun setupBuyButton(price: String, sku: String) {
        buyButton.text = getString(R.string.buy_for, price)
        buyButton.isSelected = true
        // The purchase starts with the given sku and the screen is popped immediately, without
        // waiting for the result.
        buyButton.setOnClickListener {
            viewModel.selectDoBuy(requireActivity(),sku)
            it.findNavController().popBackStack()
        }
    }

    internal fun setupPackName(packName: String) {
        packNameTitle.text = packName
    }

    private fun updateRecyclerViewItem(progress: Float) {
        val index = adapter.getRotatingLoopIndex()
        // A negative index means no loop is rotating. A null view holder means the row is not laid
        // out, and then the update is skipped.
        if (index < 0) {
            return
        }
        val viewHolder: RecyclerView.ViewHolder? = list.findViewHolderForLayoutPosition(index)
        viewHolder?.itemView?.findViewById<CirclePieView>(R.id.circleProgressBarRedBackgroundItemLoop)
            ?.setAngle(progress * 3.6f)
        viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.layoutToRotateItemLoopRecycler)?.rotation =
            progress * 3.6f

    }

    private fun initRecycler(items: List<LoopModel>) {
        // Removing earlier observers first leaves one observer, bound to the newest items. The
        // grid is only built after liveGenreColors emits.
        shopLoopsListViewModel.liveGenreColors.removeObservers(viewLifecycleOwner)
        shopLoopsListViewModel.liveGenreColors.observe(viewLifecycleOwner) {
            list.adapter = adapter
            // one grid column per 120dp of screen width
            val columnCount = (resources.configuration.screenWidthDp / 120)
            list.layoutManager = GridLayoutManager(context, columnCount)
            // With no animator, state and list updates redraw rows without item animations.
            list.itemAnimator = null
            list.addFadingDecoration((list.layoutManager as GridLayoutManager).spanCount)
            adapter.updateList(items)
        }
    }

    companion object {
        /**
         * Argument key for the pack id; the type is read from the literal "tag_type".
         */
        const val PACK_ID_TAG = "packIdTag"
    }
}
