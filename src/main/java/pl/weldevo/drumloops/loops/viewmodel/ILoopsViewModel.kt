/*
 * Contract for the loop list screen: observable loop, filter, sort, player and progress state,
 * plus actions for play/stop, favourites, database writes and importing new loop data.
 */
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

    val allLoops: LiveData<List<LoopModel>>

    fun changeFavourite(loop: LoopModel)

    val onPlayLoopClick: LiveEvent<LoopModel>

    fun updateInDb(loop: LoopModel)

    val liveGenreFilters: LiveData<List<SelectableString>>

    /**
     * valueToCheck chooses which LoopModel text, such as its genre, is compared against the
     * entries in selectableString.
     */
    fun List<LoopModel>.filter(selectableString: List<SelectableString>, valueToCheck: (LoopModel) -> String): List<LoopModel>

    /**
     * Strings of the selected entries, or of every entry when none is selected.
     */
    fun List<SelectableString>.filterSelection(): List<String>

    fun latestShopBoughtItem(): LiveData<LoopModel>

    fun getSortedList(
        filteredLoops: List<ViewTypeRecycler>,
        sortModel: SortModel
    ): List<ViewTypeRecycler>

    /**
     * Filtered loops paired with the current sort model, ready to pass to getSortedList.
     */
    val filteredLoopsAndSort: LiveData<Pair<List<LoopModel>, SortModel>>

    val lastPlayingLoopModel: LiveData<LoopModel?>

    val loopPlayerStateEvents: LiveData<LoopPlayerStateModel>

    val playerProgress: LiveData<Float>

    /**
     * currentJsonVersion is nullable because no version may have been loaded yet.
     */
    fun checkForDbUpdates(
        currentJsonVersion: Int?,
        loops: List<LoopModel>?,
        genreColors: Map<String, String>?,
        currentLoopList: List<LoopModel>,
    )

    /**
     * Sets only the view model's own record of the current loop, with no database write.
     */
    fun updateLastPlayingLoopJustForViewModel(loop: LoopModel?)
}
