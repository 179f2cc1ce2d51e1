/*
 * A FrameLayout filled by one center-cropped ImageView. play marks the view as playing and loads
 * the cover; stop clears both. Only these two calls change isPlaying.
 */
package com.live.voice_room.bussness.live.view.widget.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import app.image.ImageLoader

/** The room's stream area: shows the room cover while the live is on; it decodes nothing. */
class MediaPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val cover = ImageView(context).also {
        it.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var isPlaying = false
        private set

    fun play(coverUrl: String?) {
        isPlaying = true
        // A null or empty URL still counts as playing, but leaves the cover as it was, which is
        // blank after stop.
        if (!coverUrl.isNullOrEmpty()) ImageLoader.loadImage(context, cover, coverUrl)
    }

    fun stop() {
        isPlaying = false
        cover.setImageDrawable(null)
    }
}
