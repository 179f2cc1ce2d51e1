package resources

import com.nanjg.nfgy.R

object Drawables {
    @JvmField val playIcon = R.drawable.ps_ic_audio_play
    @JvmField val pauseIcon = R.drawable.ps_ic_audio_stop
    @JvmField val audioIcon = R.drawable.ps_ic_audio_play_cover
}
