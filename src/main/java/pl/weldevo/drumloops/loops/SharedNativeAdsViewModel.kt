/*
 * Holds one MutableLiveData of an untyped list, handed out mutable through its getter.
 */
package pl.weldevo.drumloops.loops

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedNativeAdsViewModel : ViewModel() {
    private val nativeAdsLD = MutableLiveData<ArrayList<Any>>()
    fun getNativeAdsLD() = nativeAdsLD
}
