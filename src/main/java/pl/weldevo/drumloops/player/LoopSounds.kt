/*
 * Maps a loop to its WAV asset and its playback rate: currentBpm 90 over baseBpm 120 plays at
 * 0.75.
 */
package pl.weldevo.drumloops.player

import android.content.Context
import pl.weldevo.drumloops.loops.model.LoopModel

fun Context.loopSound(loop: LoopModel) = WavSound.fromAsset(this, "loops/${loop.fileName}.wav")

/**
 * The loop plays faster or slower than recorded by currentBpm / baseBpm.
 */
fun LoopModel.playbackRate() = currentBpm.toFloat() / baseBpm
