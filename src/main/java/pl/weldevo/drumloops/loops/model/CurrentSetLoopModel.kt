package pl.weldevo.drumloops.loops.model

import androidx.annotation.Keep

@Keep
data class CurrentSetLoopModel (
    val currentLoopModelId: Int
    ) {
    /**
     * Declared outside the constructor, so equals and copy ignore it; starts at 1.
     */
    var id: Int = 1
}
