/*
 * Shows the shop filter controls: a two-thumb BPM slider, genre chips in a flexbox, and horizontal
 * measure and tempo lists, each fed by LiveData from the view model. Taps on list items go back to
 * the view model through onFilterClick, and slider drags are handed to a BpmTrackingChangeListener
 * that receives this fragment. Every init step calls requireView and observes with
 * viewLifecycleOwner, so they can only run from onViewCreated onward. The floating button closes
 * the screen and reports the filter use to analytics.
 */
package pl.weldevo.drumloops.shop.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.MediatorLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import core.library.base.main.BaseFragment

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager

import io.apptik.widget.MultiSlider

import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.viewmodel.zipLiveData
import pl.weldevo.drumloops.filters.adapter.FiltersItemAdapter
import pl.weldevo.drumloops.filters.adapter.GenreItemAdapter
import pl.weldevo.drumloops.filters.adapter.OnFiltersClickListener
import pl.weldevo.drumloops.filters.adapter.StringFilterType
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.shop.filters.viewmodel.IShopFiltersViewModel
import pl.weldevo.drumloops.shop.filters.viewmodel.ShopFiltersViewModel

class ShopFiltersFragment : BaseFragment(), OnFiltersClickListener {

    /**
     * Koin supplies a ShopFiltersViewModel, but the fragment uses it only through
     * IShopFiltersViewModel.
     */
    internal val shopFiltersViewModel: IShopFiltersViewModel by viewModel<ShopFiltersViewModel>()
    /**
     * Assigned only when the first non-empty genre colour list arrives, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var genreAdapter: FiltersItemAdapter
    private lateinit var measureAdapter: FiltersItemAdapter
    private lateinit var tempoAdapter: FiltersItemAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shop_filters, container, false)
    }

    /**
     * The init calls come after super and need the inflated view, because each one looks up its
     * widgets with requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBpmSeekBar()
        initGenreRecycler()
        initMeasureRecycler()
        initTempoRecycler()
        setOnFabClick()
    }

    override fun onFilterClick(selectableString: SelectableString, stringFilterType: StringFilterType) {
        shopFiltersViewModel.changeSelectableStringState(selectableString, stringFilterType)
    }


    private fun initBpmSeekBar() {
        // Thumb values stay within 0 to 212, and getMinBpmSeekBar and getMaxBpmSeekBar return
        // values from this range.
        requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).min = 0
        requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).max = 212

        // While a thumb is dragged, only the labels are refreshed here, and nothing is written
        // back to the view model.
        requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).setOnThumbValueChangeListener { _: MultiSlider?, _: MultiSlider.Thumb?, _: Int, _: Int ->
            updateTempoTexts(getMinBpmSeekBar(), getMaxBpmSeekBar())

        }

        // The zipped pair is destructured into min and max and pushed into thumb 0 and thumb 1, so
        // the slider follows the view model state.
        shopFiltersViewModel.minBpm.zipLiveData(shopFiltersViewModel.maxBpm).observe(viewLifecycleOwner) { (min, max) ->
            requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).getThumb(0).setValue(min)
            requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).getThumb(1).setValue(max)
            updateTempoTexts(min, max)
        }

        // The listener gets this fragment so it can read the thumb values when tracking changes.
        requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters)
            .setOnTrackingChangeListener(BpmTrackingChangeListener(this))
    }


    /**
     * Used when only one genre exists, since a single choice needs no picker.
     */
    internal fun hideViewsOneGenreCase() {
        requireView().findViewById<TextView>(R.id.genreDescriptionFilters).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.genreRecyclerFilters).visibility = View.GONE
    }

    private fun initGenreRecycler() {
        // Passes on only non-empty genre color lists
        val filteredResult = MediatorLiveData<List<GenreColor>>().apply {
            val values = shopFiltersViewModel.genreColors
            // Empty lists are dropped, so the adapter below is never built without genres.
            addSource(values) {
                if (it.isNotEmpty()) value = it
            }
        }

        // Each non-empty emission builds a new adapter and layout manager, which replace the old
        // ones.
        filteredResult.observe(viewLifecycleOwner) { genreColors ->
            genreAdapter = GenreItemAdapter(StringFilterType.GENRE, this, genreColors)
            requireView().findViewById<RecyclerView>(R.id.genreRecyclerFilters).adapter = genreAdapter
            requireView().findViewById<RecyclerView>(R.id.genreRecyclerFilters).itemAnimator = null

            val flexboxLayoutManager = FlexboxLayoutManager(context)

            // ROW_REVERSE makes the chips fill each row from right to left.
            flexboxLayoutManager.flexDirection = FlexDirection.ROW_REVERSE
            requireView().findViewById<RecyclerView>(R.id.genreRecyclerFilters).layoutManager = flexboxLayoutManager

            // Clearing the old observer first means each genre colour emission leaves one list
            // observer in place instead of adding another.
            shopFiltersViewModel.genreSelectableStringList.removeObservers(viewLifecycleOwner)
            // A list of one genre hides the section and skips the adapter update, while a list of
            // any other size, including zero, goes to the adapter.
            shopFiltersViewModel.genreSelectableStringList.observe(viewLifecycleOwner) { list ->
                if (list.size != 1) genreAdapter.updateList(list)
                if (list.size == 1) hideViewsOneGenreCase()
            }
        }
    }

    private fun initMeasureRecycler() {
        measureAdapter = FiltersItemAdapter(StringFilterType.MEASURE, this)
        requireView().findViewById<RecyclerView>(R.id.measureRecyclerFilters).adapter = measureAdapter
        requireView().findViewById<RecyclerView>(R.id.measureRecyclerFilters).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.measureRecyclerFilters).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        shopFiltersViewModel.measureSelectableStringList.observe(viewLifecycleOwner) { list ->
            measureAdapter.updateList(list)
        }
    }

    private fun initTempoRecycler() {
        tempoAdapter = FiltersItemAdapter(StringFilterType.TEMPO, this)
        requireView().findViewById<RecyclerView>(R.id.tempoRecyclerFilters).adapter = tempoAdapter
        requireView().findViewById<RecyclerView>(R.id.tempoRecyclerFilters).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.tempoRecyclerFilters).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        shopFiltersViewModel.tempoSelectableStringList.observe(viewLifecycleOwner) { list ->
            tempoAdapter.updateList(list)
        }
    }

    /**
     * Centres each label over its thumb: slider x + thumb centre − half label width. For example,
     * x 40, centre 100 and width 30 give 125. The width is halved with integer division, so a
     * width of 31 subtracts 15.
     */
    private fun positionTempoTexts() {
        requireView().findViewById<TextView>(R.id.minSeekBarValue).x =
            requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).x +
            requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters)
                .getThumb(0).thumb.bounds.exactCenterX() - requireView().findViewById<TextView>(R.id.minSeekBarValue).width / 2

        requireView().findViewById<TextView>(R.id.maxSeekBarValue).x =
            requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters).x +
            requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters)
                .getThumb(1).thumb.bounds.exactCenterX() - requireView().findViewById<TextView>(R.id.maxSeekBarValue).width / 2

    }

    private fun setOnFabClick() {
        // The screen is closed before the analytics event is sent.
        requireView().findViewById<TextView>(R.id.fabButtonFilters).setOnClickListener {
            activity?.onBackPressed()
            shopFiltersViewModel.sendOnFiltersUsedEventToAnalytics()
        }
    }

    private fun updateTempoTexts(min: Int, max: Int) {
        requireView().findViewById<TextView>(R.id.minSeekBarValue).text = min.toString()
        requireView().findViewById<TextView>(R.id.maxSeekBarValue).text = max.toString()
        // Positioning waits for layout because it reads label widths, which the new text may have
        // changed.
        requireView().findViewById<TextView>(R.id.minSeekBarValue).postDoOnLayout { positionTempoTexts() }
    }

    /**
     * Thumb 0 holds the minimum and thumb 1 holds the maximum. ShopFiltersBpmStopTrackingTouch
     * copies both into the filters model.
     */
    internal fun getMinBpmSeekBar(): Int = requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters)
        .getThumb(0).value

    internal fun getMaxBpmSeekBar(): Int = requireView().findViewById<MultiSlider>(R.id.bpmSeekBarFilters)
        .getThumb(1).value


}
