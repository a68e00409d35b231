/*
 * Volume state that survives configuration changes: the current level as LiveData, plus plain max,
 * lastVolume and audioManager fields.
 */
package pl.weldevo.drumloops.volume

import android.media.AudioManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VolumeSharedViewModel : ViewModel() {

    val currentVolume = MutableLiveData<Int>()
    var max = 0
    var audioManager: AudioManager? = null
    var lastVolume = 0
}
