/*
 * Holds the post's media and redraws all of it from scratch on each change. The pictures and video
 * show as square thumbnails and the voice clip as a PublishMediaVoiceView. An add tile and a clear
 * button follow. The listener is told when more pictures are wanted and after everything has been
 * cleared. The publish screen reads imageList, voiceData and videoData back when posting.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.image.ImageLoader
import com.nanjg.nfgy.R
import com.privador.library.bean.ImageItem

/** The post's media: up to four pictures (with an add tile), or a voice clip, or one video; a clear tile drops them. */
class PublishMediaControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun onAddImageRequested()
        fun onMediaCleared()
    }

    val imageList: MutableList<ImageItem> = mutableListOf()
    /**
     * Only setVoice and clear change this from outside code.
     */
    var voiceData: PublishMediaVoiceView.VoiceData? = null
        private set
    var videoData: ImageItem? = null
        private set
    private var listener: Listener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * The count is not capped here. The add tile simply disappears once four or more pictures are
     * held.
     */
    fun addImages(items: ArrayList<ImageItem>) {
        imageList.addAll(items)
        render()
    }

    fun addVideo(item: ImageItem) {
        videoData = item
        render()
    }

    fun setVoice(data: PublishMediaVoiceView.VoiceData) {
        voiceData = data
        render()
    }

    fun stopAudio() {
        PublishMediaVoiceView.stopPlaying()
    }

    /**
     * Stops any playing clip before dropping the media. The listener is notified only after the
     * empty layout is drawn.
     */
    fun clear() {
        stopAudio()
        imageList.clear()
        voiceData = null
        videoData = null
        render()
        listener?.onMediaCleared()
    }

    private fun render() {
        removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.publish_media_size)
        // Pictures come first, then the video's thumbnail, each loaded from its local path.
        for (item in imageList + listOfNotNull(videoData)) {
            val iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.loadImage(context, iv, item.path)
            addView(iv, LayoutParams(size, size))
        }
        voiceData?.let { addView(PublishMediaVoiceView(context).apply { voiceData = it }, LayoutParams(size, size)) }
        // The add tile appears only with one to three pictures: 0 pictures or 4 pictures shows no
        // tile.
        if (imageList.isNotEmpty() && imageList.size < 4) {
            addView(ImageView(context).apply {
                id = R.id.addMediaIv
                setImageResource(R.drawable.publish_add)
                setOnClickListener { listener?.onAddImageRequested() }
            }, LayoutParams(size, size))
        }
        // Checked before the clear button is added, so the button appears whenever any media view
        // exists.
        if (childCount > 0) {
            addView(TextView(context).apply {
                id = R.id.clearMediaTv
                setText(R.string.publish_clear_media)
                setOnClickListener { clear() }
            })
        }
    }
}
