package voice.publish

import app.lifecycle.BaseView
import com.privador.library.bean.ImageItem
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView

/**
 * Exposes what a publish screen currently holds, such as text, price, label, type and attached
 * images, voice or video, as read-only values, and takes a list of labels through setLabels.
 */
interface  PublishDataSource : BaseView {
    val paidPrice: Int
    val label: LabelBean?
    val content: String
    val mediaList: MutableList<ImageItem>
    val voiceData: PublishMediaVoiceView.VoiceData?
    val selectedPublishType: Int

    val videoData: ImageItem?
    fun setLabels(labels: MutableList<LabelBean>)
}
