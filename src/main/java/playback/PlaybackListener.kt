/*
 * Callback interface for play, pause, stop, speed, seek and duration changes.
 */
package playback

/**
 * 播放器事件监听
 */
interface PlaybackListener {
    fun play()
    fun pause()
    fun stop()
    fun setSpeed(speed: Float)
    fun seekTo(position: Long)
    fun setDuration(duration: Long)
}
