package pl.weldevo.drumloops.loops.loopInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.native_ads.ViewTypeRecycler

/**
 * Keeps the selected loop as observable LiveData, its id (-1 until assigned) and a nullable
 * playing item for search, shared by observers.
 */
class CurrentLoopSharedViewModel : ViewModel() {

    var playingLoopForSearchPosition: ViewTypeRecycler? = null

    var loop: MutableLiveData<LoopModel> = MutableLiveData<LoopModel>()
    var loopId = -1
}
