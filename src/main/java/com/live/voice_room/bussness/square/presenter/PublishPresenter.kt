/*
 * Drives the publish screen. handleIntent loads the topics into the view. publish checks that
 * there is text or media, uploads any media files, then passes the returned URLs to send. send
 * posts to the server and, on success, broadcasts the new Square and closes the screen. The
 * publishing flag is raised before the upload and lowered on each outcome handled here, so a
 * second tap during an upload or request does nothing. Upload callbacks are posted to the main
 * looper before they touch the flag or the view.
 */
package com.live.voice_room.bussness.square.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.util.ToastUtil
import callback.UploadCallback
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.presenter.control.PublishControl
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.nanjg.nfgy.R
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import event.EventBusHelper
import net.ApiObserver
import upload.UploadManager

/**
 * Loads the topics, and publishes: the post's media (pictures, the voice clip or the video) are
 * uploaded first, then the post goes to the server with their URLs.
 */
class PublishPresenter : PublishControl.IPublishPresenter() {

    /**
     * Moves upload results onto the main thread, whichever thread the upload callback arrives on.
     */
    private val main = Handler(Looper.getMainLooper())
    private var publishing = false

    override fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
        SquareApi.getInstance().getLabels().compose(RxTransformers.singleTransformer())
            .subscribe(object : ApiObserver<MutableList<LabelBean>>() {
                override fun onSuccess(t: MutableList<LabelBean>) {
                    view?.setLabels(t)
                }
            })
    }

    /**
     * True when leaving would lose typed text, pictures, a voice clip or a video. With no view
     * attached it reports false.
     */
    override fun hasUnsavedContent(): Boolean {
        val v = view ?: return false
        return v.content.isNotEmpty() || v.mediaList.isNotEmpty() || v.voiceData != null || v.videoData != null
    }

    override fun stopVoice() {
        PublishMediaVoiceView.stopPlaying()
    }

    override fun publish() {
        val v = view ?: return
        if (publishing) return
        val type = v.selectedPublishType
        // Only one kind of media is sent: a voice clip wins over a video, and a video wins over
        // pictures. Pictures without a path are dropped.
        val paths = when {
            v.voiceData != null -> listOf(v.voiceData!!.path)
            v.videoData != null -> listOfNotNull(v.videoData!!.path)
            else -> v.mediaList.mapNotNull { it.path }
        }
        if (v.content.isEmpty() && paths.isEmpty()) {
            ToastUtil.show(R.string.publish_empty)
            return
        }
        publishing = true
        if (paths.isEmpty()) {
            // A text-only post skips the upload and sends the view's selected publish type in
            // place of a media type.
            send(type, emptyList())
            return
        }
        // Media type sent with the post: 2 for voice, 3 for video, 1 for pictures. It is picked in
        // the same order as the paths above.
        val mediaType = if (v.voiceData != null) 2 else if (v.videoData != null) 3 else 1
        UploadManager.instance.uploadFiles(paths, "square/", System.currentTimeMillis(), object : UploadCallback {
            override fun onSuccess(urls: List<String>) {
                main.post { send(mediaType, urls) }
            }

            override fun onFailure(code: Int, msg: String) {
                main.post {
                    if (publishing) ToastUtil.show(R.string.publish_upload_failed)
                    publishing = false
                }
            }
        }, mediaType)
    }

    private fun send(type: Int, urls: List<String>) {
        val v = view ?: return
        val voice = v.voiceData
        // The URLs go as one comma-separated string. The voice length is sent only for a voice
        // post and is 0 otherwise. With no topic picked, an empty label name is sent.
        SquareApi.getInstance().publish(v.content, v.label?.labelName ?: "", type, urls.joinToString(","), voice?.duration ?: 0, v.paidPrice)
            .compose(RxTransformers.singleTransformer())
            .subscribe(object : ApiObserver<Square>() {
                override fun onSuccess(t: Square) {
                    publishing = false
                    ToastUtil.show(R.string.publish_success)
                    // The feed puts the new post at its top.
                    EventBusHelper.getInstance().post(t)
                    (view as? Activity)?.finish()
                }

                override fun onError(e: HttpErrorException) {
                    publishing = false
                    ToastUtil.show(e.message)
                }
            })
    }
}
