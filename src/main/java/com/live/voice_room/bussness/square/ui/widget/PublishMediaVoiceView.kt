/*
 * Shows a clip's length and plays it on tap through one MediaPlayer shared by the companion
 * object. Because the player is shared, only one clip plays at a time across all these views.
 * Starting a clip, finishing playback or calling stopPlaying releases the previous player.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows a recorded voice clip; a tap plays or stops it. */
class PublishMediaVoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /** A recorded clip: file path and length in seconds. */
    data class VoiceData(val path: String, val duration: Int)

    var voiceData: VoiceData? = null
        set(value) {
            field = value
            // Shows the seconds followed by a double quote, so 5 becomes 5".
            text = if (value == null) "" else "${value.duration}\""
        }

    init {
        // The toggle checks the shared player, so tapping any view while another clip plays stops
        // that clip instead of starting this one.
        setOnClickListener { if (player != null) stopPlaying() else voiceData?.let { play(it.path) } }
    }

    companion object {
        private var player: MediaPlayer? = null

        @JvmStatic
        fun play(path: String) {
            // Releases whatever is playing before a new player is made.
            stopPlaying()
            player = MediaPlayer().apply {
                try {
                    setDataSource(path)
                    prepare()
                    start()
                    // On completion the player is released and cleared, so isPlaying turns false.
                    setOnCompletionListener { stopPlaying() }
                } catch (e: Exception) {
                    release()
                    player = null
                }
            }
        }

        @JvmStatic
        fun stopPlaying() {
            player?.release()
            player = null
        }

        @JvmStatic
        fun isPlaying(): Boolean = player != null
    }
}
