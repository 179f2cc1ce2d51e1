package voice.publish

import app.lifecycle.BaseView
import com.privador.library.bean.ImageItem
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView

interface  PublishDataSource : BaseView {
    fun getMaxMediaCount(): Int
    fun getLabel(): LabelBean?
    fun getContent(): String
    fun getMediaList(): MutableList<ImageItem>
    fun getVoiceView(): PublishMediaVoiceView.VoiceView?
    fun getVoiceDuration(): Int

    fun getCoverImage(): ImageItem?
    fun setLabels(labels: MutableList<LabelBean>)
}
