package pl.weldevo.drumloops.loops.loopInfo.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

/**
 * Passes on a value only when it differs from the one before.
 */
fun <T> distinctLiveData(source: LiveData<T>): LiveData<T> = Transformations.distinctUntilChanged(source)
