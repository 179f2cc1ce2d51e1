package com.live.voice_room.common.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import app.effects.AssetUrlCache
import app.util.Logger
import core.AppContextHolder
import java.io.File

/**
 * Plays an effect MP4 (a downloaded file under getMp4Dir(), else the URL) over what lies beneath,
 * as many times as asked. Playback starts once the view's surface exists and stops when the view
 * leaves the window.
 */
class Mp4AlphaPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private val textureView = TextureView(context)
    private var surface: Surface? = null
    private var player: MediaPlayer? = null
    private var loopsLeft = 0
    private var mute = false

    /** What is being played: a local path or a URL; null when nothing is. */
    var source: String? = null
        private set

    init {
        textureView.isOpaque = false
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** loop: how many times to play (Int.MAX_VALUE: until stopped); mute: without sound. */
    fun playAlphaMp4Anim(url: String?, loop: Int, mute: Boolean) {
        stop()
        if (url.isNullOrEmpty() || loop <= 0) return
        val local = File(getMp4Dir(), url.substringAfterLast('/'))
        source = if (local.isFile) local.path else url
        // Played from the network: remembered so AssetDownloader can fetch it for next time.
        if (!local.isFile) AssetUrlCache.add(url)
        loopsLeft = loop
        this.mute = mute
        startPlayer()
    }

    fun stop() {
        player?.release()
        player = null
        source = null
    }

    private fun startPlayer() {
        val src = source ?: return
        val target = surface ?: return
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setDataSource(src)
            mp.setSurface(target)
            if (mute) mp.setVolume(0f, 0f)
            mp.setOnPreparedListener { it.start() }
            mp.setOnCompletionListener { if (--loopsLeft > 0) it.start() else stop() }
            mp.setOnErrorListener { _, what, _ -> Logger.e("mp4 play error $what: $src"); stop(); true }
            mp.prepareAsync()
        } catch (e: Exception) {
            Logger.e("mp4 play failed: $src $e")
            stop()
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        if (player == null) startPlayer()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        player?.release()
        player = null
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    companion object {
        /** Where downloaded effect MP4s are kept; "" before the app has a context. */
        @JvmStatic
        fun getMp4Dir(): String = dir("effect_mp4")

        /** Where downloaded effect zips are kept and unpacked; "" before the app has a context. */
        @JvmStatic
        fun getZipDir(): String = dir("effect_zip")

        private fun dir(name: String): String {
            val context = AppContextHolder.context ?: return ""
            return File(context.filesDir, name).path
        }
    }
}
