/*
 * Records one voice clip per dialog into its own AAC file in the cache directory. The first tap
 * prepares and starts a MediaRecorder. The second tap stops it, dismisses the dialog and passes
 * the file path and length in whole seconds to the callback. Recorded time is counted from
 * wall-clock spans, not read from the file.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.media.MediaRecorder
import android.os.SystemClock
import android.widget.TextView
import com.live.voice_room.bussness.square.ui.activity.RecordVoiceCallback
import com.nanjg.nfgy.R
import java.io.File

/** Records a voice clip: the first tap starts, the second stops and hands the clip to the callback. */
class PublishRecordVoiceNewDialog(activity: Activity, private val callback: RecordVoiceCallback) : Dialog(activity) {

    private var recorder: MediaRecorder? = null
    /**
     * The name is fixed when the dialog is built, so each dialog writes to a separate file.
     */
    private val file = File(activity.cacheDir, "voice_${System.currentTimeMillis()}.aac")
    private var startedAt = 0L
    /**
     * Sum of finished recording spans. startedAt holds the start of the running span, and 0 means
     * no span is running.
     */
    private var recordedMs = 0L

    val isShow: Boolean
        get() = isShowing

    init {
        setContentView(R.layout.square_dialog_record_voice)
        val button = findViewById<TextView>(R.id.recordTv)
        button.setOnClickListener {
            if (recorder == null) {
                start()
                button.setText(R.string.record_stop)
            } else {
                stop()
                dismiss()
                // Rounds up to whole seconds: 1001 ms gives (1001+999)/1000 = 2, and 3000 ms gives
                // 3. stop runs before dismiss, so dismiss finds no recorder and does not stop
                // twice.
                callback.onRecordFinished(file.absolutePath, ((recordedMs + 999) / 1000).toInt())
            }
        }
    }

    private fun start() {
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        startedAt = SystemClock.elapsedRealtime()
    }

    private fun stop() {
        // Adds the running span only when one is open, so time already banked by a pause is not
        // counted twice.
        if (startedAt > 0) recordedMs += SystemClock.elapsedRealtime() - startedAt
        startedAt = 0
        // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded. The
        // exception is swallowed, and release still runs.
        recorder?.apply { try { stop() } catch (e: RuntimeException) { } ; release() }
        recorder = null
    }

    /**
     * Pauses and banks the running span. Afterwards startedAt is 0, so a later stop adds nothing
     * more.
     */
    fun pauseRecordVoice() {
        if (recorder != null && startedAt > 0) {
            recorder?.pause()
            recordedMs += SystemClock.elapsedRealtime() - startedAt
            startedAt = 0
        }
    }

    /**
     * Any way of dismissing the dialog ends a running recording and frees the recorder.
     */
    override fun dismiss() {
        if (recorder != null) stop()
        super.dismiss()
    }

    companion object {
        @JvmStatic
        fun show(activity: Activity, callback: RecordVoiceCallback): PublishRecordVoiceNewDialog =
            PublishRecordVoiceNewDialog(activity, callback).apply { show() }
    }
}
