/*
 * Holds decoded PCM and plays it through one static AudioTrack at a time. fromBytes walks the RIFF
 * chunks to find the format and the samples. play releases any earlier track before it builds a
 * new one, changeRate retunes the live track, and durationMs follows the last rate given to either
 * of them.
 */
package pl.weldevo.drumloops.player

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * PCM data of a WAV asset, played through a static AudioTrack. The playback rate scales the
 * sample rate, so a rate of 1.5 plays the loop 1.5 times as fast.
 */
class WavSound(
    private val pcm: ByteArray,
    private val sampleRate: Int,
    private val channels: Int,
    private val bitsPerSample: Int
) {

    /**
     * Bytes per frame are channels times bytes per sample, so 16-bit stereo gives 4. That makes
     * 176400 bytes into 44100 frames, which last 1000 ms at rate 1.
     */
    private val frames = pcm.size / (channels * bitsPerSample / 8)
    private var track: AudioTrack? = null

    var rate = 1f
        private set

    /**
     * One pass of the sound at the current rate, in milliseconds.
     */
    fun durationMs(): Long = (frames * 1000L / (sampleRate * rate)).toLong()

    fun play(rate: Float, looping: Boolean) {
        stop()
        this.rate = rate
        track = AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRate,
            if (channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO,
            if (bitsPerSample == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT,
            pcm.size,
            AudioTrack.MODE_STATIC
        ).apply {
            // Static mode needs the whole buffer written before play is called.
            write(pcm, 0, pcm.size)
            // A loop count of -1 repeats the span over every frame without end.
            if (looping) setLoopPoints(0, frames, -1)
            // The value is in frames per second: 44100 Hz at rate 1.5 gives 66150.
            playbackRate = (sampleRate * rate).toInt()
            play()
        }
    }

    /**
     * The rate is kept even when there is no track, so durationMs already uses it.
     */
    fun changeRate(rate: Float) {
        this.rate = rate
        track?.playbackRate = (sampleRate * rate).toInt()
    }

    fun stop() {
        track?.run {
            stop()
            release()
        }
        // With the field cleared, a second stop does nothing.
        track = null
    }

    companion object {

        fun fromAsset(context: Context, path: String): WavSound =
            context.assets.open(path).use { fromBytes(it.readBytes()) }

        /**
         * Reads the "fmt " and "data" chunks of a RIFF/WAVE file holding plain PCM.
         */
        fun fromBytes(bytes: ByteArray): WavSound {
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            var channels = 1
            var sampleRate = 44100
            var bitsPerSample = 16
            var pcm = ByteArray(0)
            // Skips the 12-byte RIFF header to reach the first chunk.
            buffer.position(12)
            while (buffer.remaining() >= 8) {
                val id = String(bytes, buffer.position(), 4, Charsets.US_ASCII)
                buffer.position(buffer.position() + 4)
                val size = buffer.int
                val start = buffer.position()
                when (id) {
                    "fmt " -> {
                        buffer.short
                        channels = buffer.short.toInt()
                        sampleRate = buffer.int
                        // Offset 14 skips the byte rate and block align to reach bits per sample.
                        buffer.position(start + 14)
                        bitsPerSample = buffer.short.toInt()
                    }
                    "data" -> pcm = bytes.copyOfRange(start, minOf(start + size, bytes.size))
                }
                // A chunk of odd size is followed by a pad byte, so a 7-byte chunk advances 8.
                // Clamping to the array's end ends the loop on a short file.
                buffer.position(minOf(start + size + size % 2, bytes.size))
            }
            return WavSound(pcm, sampleRate, channels, bitsPerSample)
        }
    }
}
