package pl.weldevo.drumloops.loops.viewmodel

import androidx.lifecycle.LiveData
import com.hadilq.liveevent.LiveEvent
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.native_ads.ViewTypeRecycler
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel

interface ILoopsViewModel {

    fun playStopClick(loop: LoopModel)

    fun getAllLoops(): LiveData<List<LoopModel>>

    fun changeFavourite(loop: LoopModel)

    fun getOnPlayLoopClick(): LiveEvent<LoopModel>

    fun updateInDb(loop: LoopModel)

    fun getLiveGenreColors(): LiveData<List<SelectableString>?>

    /**
     * name chooses which LoopModel text, such as its genre, is compared against the entries in
     * arr.
     */
    fun filter(strings: List<LoopModel>, arr: List<SelectableString>, name: (LoopModel) -> String): List<LoopModel>

    fun filterSelection(list: List<SelectableString>): List<String>

    fun latestShopBoughtItem(): LiveData<LoopModel>

    fun getSortedList(
        filteredLoops: List<ViewTypeRecycler>,
        sortModel: SortModel
    ): List<ViewTypeRecycler>

    fun getSortedList(): LiveData<Pair<List<LoopModel>, SortModel>?>

    /**
     * The element type is nullable, so observers must handle the case where no loop has been
     * played yet.
     */
    fun getLastPlayingLoopModel(): LiveData<LoopModel?>

    fun getLoopPlayerStateEvents(): LiveData<LoopPlayerStateModel>

    fun getPlayerProgress(): LiveData<Float>

    /**
     * lastLoadedJsonVersion is nullable because no version may have been loaded yet.
     */
    fun checkForDbUpdates(
        lastLoadedJsonVersion: Int?,
        freeLoops: List<LoopModel>,
        fetchedLoops: Map<String, String>,
        dbLoops: List<LoopModel>,
    )

    fun updateLastPlayingLoopJustForViewModel(loop: LoopModel)
}
