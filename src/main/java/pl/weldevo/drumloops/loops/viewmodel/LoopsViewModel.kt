/*
 * Drives the loop list by combining stored loops with the saved filters, pairing the result with
 * the sort option and sorting it on demand. User actions such as play/stop, favourite toggles and
 * bpm edits are written through the repository in viewModelScope, and the player is told about the
 * current loop. currentLoop is shared state: it is loaded at start-up, set by playStopClick and
 * updateLastPlayingLoopJustForViewModel, and read by changeFavourite. checkForDbUpdates imports a
 * newer loop set, merges the new values into the filters and only then records the version.
 */
package pl.weldevo.drumloops.loops.viewmodel

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.analytics.FirebaseAnalytics
import com.hadilq.liveevent.LiveEvent

import kotlinx.coroutines.launch

import pl.weldevo.drumloops.activity.viewmodel.zipLiveData
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.filters.model.repo.IFiltersRepo
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.model.repo.ILoopsRepository
import pl.weldevo.drumloops.loops.sort.model.Sort
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.loops.sort.repo.ISortRepository
import pl.weldevo.drumloops.native_ads.ViewTypeRecycler
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel
import pl.weldevo.drumloops.shop.model.repo.IShopRepository
import pl.weldevo.drumloops.utils.ILoopsJsonVersion

class LoopsViewModel(
    private val loopsRepository: ILoopsRepository,
    private val filtersRepo: IFiltersRepo,
    private val loopsPlayer: ILoopsPlayer,
    private val sortRepo: ISortRepository,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val loopsJsonVersion: ILoopsJsonVersion,
    private val shopRepository: IShopRepository
) : ViewModel(), ILoopsViewModel {


    private val onPlayLoopClickListener = LiveEvent<LoopModel>()
    override val onPlayLoopClick: LiveEvent<LoopModel>
        get() = onPlayLoopClickListener

    /**
     * Null until the init coroutine loads it, so a favourite toggle before then cannot match and
     * leaves the notification unchanged.
     */
    private var currentLoop: LoopModel? = null

    override val liveGenreFilters: LiveData<List<SelectableString>> =
        Transformations.map(filtersRepo.liveFiltersModel) { it.genre }

    override val playerProgress: LiveData<Float> = loopsPlayer.playerProgressLoop

    init {
        viewModelScope.launch {
            currentLoop = loopsRepository.getCurrentLoop()
        }
    }

    override val loopPlayerStateEvents: LiveData<LoopPlayerStateModel> =
        loopsPlayer.loopPlayerStateEvents.toSingleEvent()

    private fun sendInfoToAnalytics(model: LoopModel) {
        val favourites = bundleOf(FirebaseAnalytics.Param.CONTENT_TYPE to "loop_favourite_adapter")
        favourites.putLong(FirebaseAnalytics.Param.ITEM_ID, model.id.toLong())
        favourites.putString(FirebaseAnalytics.Param.ITEM_NAME, model.name)
        favourites.putBoolean(FirebaseAnalytics.Param.VALUE, model.isFavourite)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, favourites)
    }

    /**
     * The write runs in viewModelScope, so it is cancelled if the view model is cleared first. The
     * flag is only ever set to true here; a differing bpm leaves its earlier value.
     */
    private fun updateCopyInDb(model: LoopModel) {
        viewModelScope.launch {
            //use default bpm when current bpm equals base bpm
            if (model.currentBpm == model.baseBpm) {
                model.useDefaultBpm = true
            }
            loopsRepository.updateCopy(model)
        }
    }

    /**
     * Works on a copy with isFavourite flipped, so the passed loop stays unchanged; the
     * notification gets the copy only when the loop equals currentLoop. Analytics receives the
     * original loop, so its VALUE holds the state before the toggle.
     */
    override fun changeFavourite(loop: LoopModel) {
        val copy = loop.copy().apply {
            isFavourite = !isFavourite
        }
        updateInDb(copy)
        if (currentLoop == loop) {
            loopsPlayer.updateCurrentLoopForNotification(copy)
        }
        updateLastPlayingLoopJustForViewModel(loop)
        sendInfoToAnalytics(loop)
    }

    override fun checkForDbUpdates(
        currentJsonVersion: Int?,
        loops: List<LoopModel>?,
        genreColors: Map<String, String>?,
        currentLoopList: List<LoopModel>
    ) {
        viewModelScope.launch {
            if (currentJsonVersion == null || loops == null || genreColors == null) return@launch
            //if I don't have new loops
            val lastJsonVersion = loopsJsonVersion.getLastVersion()?.lastJsonVersion
            // Example: a stored version of 3 with 4 incoming continues, while 4 stored with 4
            // incoming stops here; with no stored version the import goes on.
            if (lastJsonVersion != null && lastJsonVersion >= currentJsonVersion) return@launch
            if (loops.isEmpty()) return@launch
            if (genreColors.isEmpty()) return@launch
            // Prepares each incoming loop in place: the user name and current bpm start from the
            // given values, the colour comes from the genre map with a fixed fallback string, and
            // only loops with paymentType FREE count as bought.
            loops.onEach { loopModel ->
                loopModel.nameGivenByUser = loopModel.name
                loopModel.currentBpm = loopModel.baseBpm
                loopModel.useDefaultBpm = true
                loopModel.genreColor = genreColors[loopModel.genre] ?: "#4DFFFFFF"
                loopModel.isBought = loopModel.paymentType == "FREE"
            }
            loopsRepository.insertNewLoops(loops)
            //Update filter lists with current data from database
            updateFilters(currentJsonVersion)
            // Recorded last, so if the insert or the filter update throws, the stored version
            // stays old and a later call repeats the import.
            loopsJsonVersion.updateLoopJsonVersion(currentJsonVersion)
        }
    }

    /**
     * Keeps loops whose chosen text is among the selected strings, in list order. Example: Rock
     * selected and Pop not keeps only Rock loops; with neither selected both pass, and a loop
     * whose value is not listed is dropped.
     */
    override fun List<LoopModel>.filter(
        selectableString: List<SelectableString>,
        valueToCheck: (LoopModel) -> String
    ): List<LoopModel> =
        mutableListOf<LoopModel>().apply {
            this@filter.forEach { loop ->
                if (selectableString.filterSelection().contains(valueToCheck(loop))) add(loop)
            }
        }.toList()

    override fun List<SelectableString>.filterSelection(): List<String> =
        filter { it.isSelected }.takeIf {
            it.isNotEmpty()
        }?.map {
            it.string
        } ?: map { it.string }


    /**
     * Each call returns a fresh LiveData that is filled once. Bought items are sorted by
     * dateOfPurchase, and the first one sharing the latest date is taken: for dates 5, 9, 9 that
     * is the first 9. With no bought items the value is set to null.
     */
    override fun latestShopBoughtItem(): LiveData<LoopModel> = MutableLiveData<LoopModel>().apply {
        viewModelScope.launch {
            val boughtShopLoops = shopRepository.getAllShopLoops().filter { loopModelShop ->
                loopModelShop.isBought
            }.sortedBy { loopModelShop ->
                loopModelShop.dateOfPurchase
            }
            value = boughtShopLoops.firstOrNull { loopModelShop ->
                loopModelShop.dateOfPurchase == boughtShopLoops.lastOrNull()?.dateOfPurchase
            }
        }

    }

    /**
     * Recomputed whenever the loop table or the stored filters emit. Before filtering,
     * isLatestShopPurchase is written onto the loop objects themselves, set for those whose
     * dateOfPurchase is above zero and equal to the newest.
     */
    private val currentLoops: LiveData<List<LoopModel>> = Transformations.map(
        loopsRepository.getAllLoops().zipLiveData(loopsRepository.liveFiltersModel)
    ) { (loops, filtersModel) ->
        // The loops stamped by the latest purchase are the new ones.
        val latestPurchase = loops.maxOfOrNull { it.dateOfPurchase }
        loops.forEach { it.isLatestShopPurchase = it.dateOfPurchase > 0L && it.dateOfPurchase == latestPurchase }
        // Filters in turn: favourites only when that filter is on, latest purchases only when
        // isNew is on, base bpm inside the inclusive range, then the measure, genre and tempo
        // selections. Example: a 60..212 range keeps a 212 bpm loop and drops one at 213.
        loops.filter { !filtersModel.isFavourite || it.isFavourite }
            .filter { !(filtersModel.isNew && !it.isLatestShopPurchase) }
            .filter { (filtersModel.minBpm..filtersModel.maxBpm).contains(it.baseBpm) }
            .filter(filtersModel.measure, LoopModel::measure)
            .filter(filtersModel.genre, LoopModel::genre).filter(
                filtersModel.tempo,
                LoopModel::tempo
            )
    }

    override val allLoops = loopsRepository.getAllLoops()

    override val filteredLoopsAndSort = currentLoops.zipLiveData(sortRepo.getSortModel())


    /**
     * Every item must be a LoopModel or the cast throws. The bpm and rating options sort by user
     * name first and then by the key; sortedBy is stable, so equal keys stay in ascending name
     * order even for descending options.
     */
    override fun getSortedList(loops: List<ViewTypeRecycler>, sortModel: SortModel): List<ViewTypeRecycler> =
        loops.run {
            when (sortModel.sortBy) {
                Sort.DEFAULT -> sortedBy { (it as LoopModel).id }
                Sort.NAME_ASCENDING -> sortedBy { (it as LoopModel).nameGivenByUser }
                Sort.NAME_DESCENDING -> sortedByDescending { (it as LoopModel).nameGivenByUser }
                Sort.BPM_ASCENDING -> sortedBy { (it as LoopModel).nameGivenByUser }.sortedBy { (it as LoopModel).baseBpm }
                Sort.BPM_DESCENDING -> sortedBy { (it as LoopModel).nameGivenByUser }.sortedByDescending { (it as LoopModel).baseBpm }
                Sort.RATING_ASCENDING -> sortedBy { (it as LoopModel).nameGivenByUser }.sortedBy { (it as LoopModel).rating }
                Sort.RATING_DESCENDING -> sortedBy { (it as LoopModel).nameGivenByUser }.sortedByDescending { (it as LoopModel).rating }
            }
        }

    override val lastPlayingLoopModel = loopsRepository.getLastPlayingLoopModel()

    /**
     * currentLoop is set and the save is launched before the player is asked; the event fires only
     * when the player's playStopClick returns true.
     */
    override fun playStopClick(loop: LoopModel) {
        currentLoop = loop
        viewModelScope.launch {
            loopsRepository.saveCurrentLoop(loop)
        }
        if (loopsPlayer.playStopClick(loop))
            onPlayLoopClick.value = loop
    }

    suspend fun updateFilters(currentJsonVersion: Int) {
        // Returns without changes while no filters model is loaded; otherwise the copy is edited
        // and then inserted as the new filters.
        val filtersModel = filtersRepo.liveFiltersModel.value?.copy() ?: return
        filtersModel.apply {
            measure = mergeStrings(measure, loopsRepository.getDistinctMeasures(), true)
            genre = mergeStrings(genre, loopsRepository.getDistinctGenre(), true)
            tempo = mergeStrings(tempo, loopsRepository.getDistinctTempos(), false)
            //raise max bpm from 200 to 212 for json versions up to 3
            if (maxBpm == OLD_MAX_BPM && currentJsonVersion <= LAST_JSON_VERSION_WITH_OLD_MAX_BPM) maxBpm = 212
        }.also {
            filtersRepo.insertFilters(it)
        }
    }

    override fun updateInDb(loop: LoopModel) {
        updateCopyInDb(loop)
    }

    override fun updateLastPlayingLoopJustForViewModel(currentLoop: LoopModel?) {
        //only updates the loop kept by this view model
        this.currentLoop = currentLoop
    }
}

// Keeps the first entry for each string; ascending order for filters, descending otherwise.
internal fun mergeStrings(originalStrings: List<SelectableString>, stringsToFilter: List<String>, ascending: Boolean) : List<SelectableString> {
    // Original entries go first, so distinctBy keeps them with their selection, and values found
    // only in the database are added unselected. Example: original Rock (selected) plus database
    // Pop and Rock gives, ascending, Pop (unselected) then Rock (selected).
    val allElements = mutableListOf<SelectableString>()
    val elementsToFilter = stringsToFilter.getSelectableStrings()
    allElements.addAll(originalStrings)
    allElements.addAll(elementsToFilter)

    val newList = mutableListOf<SelectableString>()

    if (ascending) {
        newList.addAll(allElements.distinctBy { it.string }.sortedBy { it.string })
    } else {
        newList.addAll(allElements.distinctBy { it.string }.sortedByDescending { it.string })
    }

    return newList
}

private fun List<String>.getSelectableStrings(): List<SelectableString> {
    val newList = mutableListOf<SelectableString>()
    for (string in this) {
        newList.add(SelectableString(string, false))
    }
    return newList
}

private const val OLD_MAX_BPM = 200
private const val LAST_JSON_VERSION_WITH_OLD_MAX_BPM = 3
