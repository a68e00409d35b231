/*
 * Builds the loop filter screen: a two-thumb BPM slider, favourite and new checkboxes, and sort,
 * measure, tempo and genre lists, each drawn from LiveData exposed by IFiltersViewModel. User
 * input goes back through updateFilters, updateSortModel and changeSelectableStringState. The view
 * model's LiveData then redraws the controls, so the screen shows whatever state the view model
 * holds. onViewCreated wires every control after the layout inflated in onCreateView exists,
 * because the synthetic view accessors only resolve against that layout. Each observer is bound to
 * viewLifecycleOwner, so it is dropped when the view is destroyed.
 */
package pl.weldevo.drumloops.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.library.base.main.BaseFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import io.apptik.widget.MultiSlider
import kotlinx.android.synthetic.main.fragment_filters.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.viewmodel.zipLiveData
import pl.weldevo.drumloops.filters.adapter.FiltersItemAdapter
import pl.weldevo.drumloops.filters.adapter.GenreItemAdapter
import pl.weldevo.drumloops.filters.adapter.OnFiltersClickListener
import pl.weldevo.drumloops.filters.adapter.SortAdapter
import pl.weldevo.drumloops.filters.adapter.StringFilterType
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.filters.viewmodel.FiltersViewModel
import pl.weldevo.drumloops.filters.viewmodel.IFiltersViewModel

class FiltersFragment : BaseFragment(), OnFiltersClickListener {


    /**
     * Koin supplies the concrete FiltersViewModel, but the fragment only uses it through the
     * IFiltersViewModel interface.
     */
    internal val filtersViewModel: IFiltersViewModel by viewModel<FiltersViewModel>()
    private lateinit var sortAdapter: SortAdapter

    /**
     * Assigned only inside the genreColors observer. The observer that calls
     * genreAdapter.updateList is registered in that same callback, so it cannot run before this
     * field is set.
     */
    private lateinit var genreAdapter: FiltersItemAdapter
    private lateinit var measureAdapter: FiltersItemAdapter
    private lateinit var tempoAdapter: FiltersItemAdapter

    /**
     * Read live from thumb 0, the lower bound; thumb 1 below is the upper bound. During a drag
     * these reflect the slider's current position, not the view model's stored values.
     */
    internal val minBpmSeekBar
        get() = BpmSeekBarFilters.getThumb(0).value

    internal val maxBpmSeekBar
        get() = BpmSeekBarFilters.getThumb(1).value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_filters, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getInterstitialAds().showIfDue(false) {}
        setOnFabClick()
        initBpmSeekBar()
        initCheckBox()
        initAllRecyclers()
    }


    private fun hideViewsOneGenreCase() {
        genreDescriptionFilters.beGone()
        genreRecyclerFilters.beGone()
    }


    private fun initAllRecyclers() {
        initSortRecycler()
        initMeasureRecycler()
        initTempoRecycler()
        initGenreRecycler()

    }


    private fun initBpmSeekBar() {
        // The range is set before the zipped observer writes view-model values into the thumbs.
        BpmSeekBarFilters.min = 0
        BpmSeekBarFilters.max = 212
        BpmSeekBarFilters.setOnThumbValueChangeListener(object :
            MultiSlider.OnThumbValueChangeListener {
            override fun onValueChanged(
                multiSlider: MultiSlider?,
                thumb: MultiSlider.Thumb?,
                thumbIndex: Int,
                value: Int
            ) {
                // While dragging, only the labels change. The view model is not told until
                // tracking stops, so a drag does not send one filter update per step.
                updateTempoTexts(minBpmSeekBar, maxBpmSeekBar)
            }
        })

        // zipLiveData emits only after both min and max have a value. The thumbs and labels are
        // then set together, so they never mix an old bound with a new one.
        filtersViewModel.minBpm
            .zipLiveData(filtersViewModel.maxBpm)
            .observe(viewLifecycleOwner, Observer {
                // The zipped value destructures into the lower and upper bound, in that order.
                val (minBpmResponse, maxBpmResponse) = it
                BpmSeekBarFilters.getThumb(0).value = minBpmResponse
                BpmSeekBarFilters.getThumb(1).value = maxBpmResponse
                updateTempoTexts(minBpmResponse, maxBpmResponse)
            })

        BpmSeekBarFilters.setOnTrackingChangeListener(object :
            MultiSlider.OnTrackingChangeListener {
            override fun onStartTrackingTouch(
                multiSlider: MultiSlider?,
                thumb: MultiSlider.Thumb?,
                value: Int
            ) {
            }

            // On release, both bounds are sent in one updateFilters call, whichever thumb moved.
            override fun onStopTrackingTouch(
                multiSlider: MultiSlider?,
                thumb: MultiSlider.Thumb?,
                value: Int
            ) {
                filtersViewModel.updateFilters {
                    minBpm = minBpmSeekBar
                    maxBpm = maxBpmSeekBar
                }
            }
        })

    }


    private fun initCheckBox() {

        // CompoundButton only calls its listener when the checked state really changes.
        // Re-emitting the current value therefore does not loop back into updateFilters.
        filtersViewModel.isFavouriteOnlySelected.observe(viewLifecycleOwner, Observer {
            filterFragmentFavouriteLoopsCheckbox.isChecked = it
        })

        filterFragmentFavouriteLoopsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            filtersViewModel.updateFilters {
                isFavourite = isChecked
            }
        }

        filtersViewModel.isNewOnlySelected.observe(viewLifecycleOwner, Observer {
            filterFragmentNewLoopsCheckbox.isChecked = it
        })


        filterFragmentNewLoopsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            filtersViewModel.updateFilters {
                isNew = isChecked
            }
        }

    }


    private fun initGenreRecycler() {


        // Empty colour lists are skipped, so no genre adapter exists until real colours arrive.
        // Each later non-empty emission builds a fresh adapter and layout manager.
        filtersViewModel.genreColors.filter { it.isNotEmpty() }.observe(
            viewLifecycleOwner,
            Observer { list ->
                genreAdapter = GenreItemAdapter(
                    StringFilterType.GENRE,
                    this,
                    list!!
                )

                genreRecyclerFilters.adapter = genreAdapter
                genreRecyclerFilters.itemAnimator = null
                val layoutManager = FlexboxLayoutManager(context)

                // ROW_REVERSE lays the genre chips out from right to left, wrapping onto new lines
                // as Flexbox needs.
                layoutManager.flexDirection = FlexDirection.ROW_REVERSE
                genreRecyclerFilters.layoutManager = layoutManager

                // removeObservers drops every observer this owner has on the genre list, including
                // the one from an earlier colour emission. Only the newest adapter receives
                // updates.
                filtersViewModel.genreSelectableStringList.removeObservers(viewLifecycleOwner)
                filtersViewModel.genreSelectableStringList.observe(viewLifecycleOwner,
                    Observer { listOfGenre ->
                        genreAdapter.updateList(listOfGenre!!)
                    })
            })
    }


    private fun initMeasureRecycler() {

        // Measure and tempo share one adapter class. The StringFilterType passed here comes back
        // in onFilterClick and tells the view model which list was tapped.
        measureAdapter = FiltersItemAdapter(
            StringFilterType.MEASURE,
            this
        )

        measureRecyclerFilters.adapter = measureAdapter
        measureRecyclerFilters.itemAnimator = null
        measureRecyclerFilters.layoutManager = LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )

        filtersViewModel.measureSelectableStringList
            .observe(viewLifecycleOwner, Observer {
                measureAdapter.updateList(it!!)
            })

    }


    private fun initSortRecycler() {

        // The sort entries come from a string resource. They are matched against the model by text
        // below.
        val sortNames = resources.getStringArray(R.array.sort_by)

        sortAdapter =
            SortAdapter(
                ::onSortItemClick
            )

        // With span count 2 and horizontal orientation, items fill two rows and scroll sideways.
        // For example, five names take three columns.
        val layoutManager =
            GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)

        sortRecyclerFilters.adapter = sortAdapter
        sortRecyclerFilters.itemAnimator = null
        sortRecyclerFilters.layoutManager = layoutManager
        // The whole sort list is rebuilt on every sortModel emission, so at most one entry is
        // marked selected.
        filtersViewModel.sortModel.observe(viewLifecycleOwner, Observer { model ->
            sortAdapter.updateList(sortNames.map {
                SelectableString(it, false).apply {
                    // An entry is selected only when its text equals sortBy's name exactly. A null
                    // model, a null sortBy or no matching text leaves every entry unselected.
                    if (model?.sortBy?.name == it) {
                        this.isSelected = true
                    }
                }
            })
        })

    }


    private fun initTempoRecycler() {


        tempoAdapter = FiltersItemAdapter(
            StringFilterType.TEMPO,
            this
        )
        tempoRecyclerFilters.adapter = tempoAdapter
        tempoRecyclerFilters.itemAnimator = null
        tempoRecyclerFilters.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        filtersViewModel.tempoSelectableStringList.observe(viewLifecycleOwner, Observer {
            tempoAdapter.updateList(it!!)
        })

    }


    // Centers the value labels horizontally over the slider thumbs.
    private fun positionTempoTexts() {
        // The label's left edge is the slider's x plus the thumb centre, minus half the label
        // width. Example: slider x 40, thumb centre 100, label width 30 gives 40 + 100 − 15 = 125.
        // width / 2 is integer division, so a width of 31 also subtracts 15.
        minSeekBarValue.x = BpmSeekBarFilters.x + BpmSeekBarFilters.getThumb(0).thumb.bounds.exactCenterX() - minSeekBarValue.width / 2
        maxSeekBarValue.x = BpmSeekBarFilters.x + BpmSeekBarFilters.getThumb(1).thumb.bounds.exactCenterX() - maxSeekBarValue.width / 2
    }


    /**
     * A sort tap updates the model first and then reports the same item to analytics.
     */
    private fun onSortItemClick(selectableString: SelectableString) {
        filtersViewModel.updateSortModel(selectableString)
        filtersViewModel.sendOnSortClickToAnalytics(selectableString)
    }

    private fun setOnFabClick() {
        fabButtonFilters.setOnClickListener {
            // Navigation takes the filters already applied through the view model; no arguments
            // are passed.
            findNavController().navigate(R.id.action_filtersFragment_to_loopsFragment)
        }
    }

    /**
     * Called back by the measure, tempo and genre adapters, which received this fragment as their
     * listener.
     */
    override fun onFilterClick(selectableString: SelectableString, stringFilterType: StringFilterType) {
        filtersViewModel.changeSelectableStringState(selectableString, stringFilterType)
    }

    private fun updateTempoTexts(minBpm: Int, maxBpm: Int) {
        // Both labels are rewritten on each call, whether it comes from a drag or from a
        // view-model emission.
        minSeekBarValue.text = minBpm.toString()
        maxSeekBarValue.text = maxBpm.toString()
        // positionTempoTexts reads the label widths, which only reflect the new text after a layout
        // pass. Both labels are repositioned once the min label lays out.
        minSeekBarValue.onLayout {
            positionTempoTexts()
        }
    }

}
