/*
 * Records which loops JSON version was imported last; getLastVersion is null before any import.
 */
package pl.weldevo.drumloops.utils

import pl.weldevo.drumloops.utils.model.loop.LoopsJsonVersionModel

interface ILoopsJsonVersion {
    fun getLastVersion(): LoopsJsonVersionModel?
    suspend fun updateLoopJsonVersion(version: Int)
}
