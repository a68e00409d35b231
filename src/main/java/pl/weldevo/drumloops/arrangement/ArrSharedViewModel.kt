/*
 * Keeps the arrangement being built in LiveData and the shown arrangement's id in LiveData, with
 * NO_ARR_ID meaning none. The toolbar name is a plain field, so nothing observes its changes.
 * toggleLoop builds an arrangement loop by loop, and openArr and resetArrId move the id that the
 * components screen follows.
 */
package pl.weldevo.drumloops.arrangement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.weldevo.drumloops.arrangement.model.ArrangementModel

/**
 * Shared by MainActivity and the arrangement screens: the arrangement being picked (arrToSave)
 * and the one the components screen shows (arrComponentsId).
 */
class ArrSharedViewModel : ViewModel() {

    private val arrToSave = MutableLiveData<ArrangementModel?>()
    private val arrComponentsIdLD = MutableLiveData(NO_ARR_ID)
    private var arrNameForToolbar = ""

    /**
     * Reads are never null, since a null stored value reads as NO_ARR_ID; the setter uses
     * setValue, so it must run on the main thread.
     */
    var arrComponentsId: Int
        get() = arrComponentsIdLD.value ?: NO_ARR_ID
        set(value) {
            arrComponentsIdLD.value = value
        }

    val arrComponentsIdLiveData: LiveData<Int> get() = arrComponentsIdLD

    fun getArrToSave(): LiveData<ArrangementModel?> = arrToSave

    /**
     * Null, not an empty arrangement: MainActivity's observer leaves the toolbar as it is on null.
     */
    fun clearArrToSave() {
        arrToSave.value = null
    }

    fun resetArrId() {
        arrComponentsId = NO_ARR_ID
    }

    fun getArrNameForToolbar() = arrNameForToolbar

    fun openArr(arr: ArrangementModel) {
        arrNameForToolbar = arr.name
        arrComponentsId = arr.arrId
    }

    /**
     * The first loop picked starts a new arrangement named after the time it is made; a loop
     * picked again is taken out.
     */
    fun toggleLoop(loopId: Int) {
        // The toolbar name is set only when a new arrangement starts, not on later toggles.
        val arr = arrToSave.value ?: ArrangementModel(name = newArrName()).also {
            arrNameForToolbar = it.name
        }
        // For example, with loops [3, 5], toggling 5 gives [3] and toggling 7 gives [3, 5, 7];
        // copy leaves the held instance as it was, so observers get a new object.
        arrToSave.value = arr.copy(
                loops = if (loopId in arr.loops) arr.loops - loopId else arr.loops + loopId
        )
    }

    /**
     * The name has minute precision, so two arrangements started in the same minute get the same
     * name.
     */
    private fun newArrName() = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())

    companion object {
        const val NO_ARR_ID = -1
    }
}
